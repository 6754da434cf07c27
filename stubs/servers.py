"""Stand-in on 127.0.0.1:PORT (8082) for the server that --server names (POST) and the licence server (GET)."""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def answer(self, text):
        self.send_response(200)
        self.end_headers()
        self.wfile.write(text.encode("utf-8"))

    def do_POST(self):
        argv = self.rfile.read(int(self.headers["Content-Length"])).decode("utf-8").split("\r\n")
        self.answer("".join("argv[%d]=%s\n" % item for item in enumerate(argv)))

    def do_GET(self):
        self.answer("ixrevex.activation.activated=false\nixrevex.activation.message=refused\n")


HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8082), Handler).serve_forever()
