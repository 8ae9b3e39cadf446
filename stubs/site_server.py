#!/usr/bin/env python3
"""Stand-in for the site's JSON server (YamoviHelper's URLs), run on this machine.

  python3 stubs/site_server.py [--port 8087] [--data stubs/site/tac.json]

GET /json/<site>/whole            the whole data file
GET /json/<site>/updates/~<ms>    the entries that changed after <ms> (epoch milliseconds), under
                                  the same keys; empty arrays when nothing did
GET /<path>                       a file under the data file's folder (the images the data names)

An entry's change time is the data file's modification time when the entry first appeared with
its current text; the file is read again whenever it changes.
"""
import argparse, json, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

IDENTITY = {
    "Organization": lambda e: (e["organizationId"], e["language"]),
    "Languages": lambda e: e["code"],
    "Content": lambda e: (e["code"], e["language"]),
    "Tags": lambda e: e["id"],
}


class Site:
    def __init__(self, path):
        self.path = path
        self.mtime = None
        self.data = None
        self.seen = {}  # (key, identity) -> (text, change time in ms)

    def load(self):
        mtime = os.stat(self.path).st_mtime_ns // 1000000
        if mtime == self.mtime:
            return
        with open(self.path, encoding="utf-8") as f:
            self.data = json.load(f)
        self.mtime = mtime
        for key, identity in IDENTITY.items():
            for entry in self.data[key]:
                text = json.dumps(entry, sort_keys=True)
                known = self.seen.get((key, identity(entry)))
                if known is None or known[0] != text:
                    self.seen[(key, identity(entry))] = (text, mtime)

    def whole(self):
        self.load()
        return self.data

    def updates(self, since):
        self.load()
        result = {"Template": self.data["Template"]}
        for key, identity in IDENTITY.items():
            result[key] = [e for e in self.data[key] if self.seen[(key, identity(e))][1] > since]
        return result


def handler(site):
    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            parts = self.path.strip("/").split("/")
            try:
                if len(parts) == 3 and parts[0] == "json" and parts[2] == "whole":
                    return self.send(json.dumps(site.whole()).encode(), "application/json")
                if len(parts) == 4 and parts[0] == "json" and parts[2] == "updates" and parts[3].startswith("~"):
                    return self.send(json.dumps(site.updates(int(parts[3][1:]))).encode(), "application/json")
            except ValueError:
                return self.send_error(400)
            folder = os.path.dirname(os.path.abspath(site.path))
            file = os.path.abspath(os.path.join(folder, *parts))
            if file.startswith(folder + os.sep) and os.path.isfile(file):
                with open(file, "rb") as f:
                    return self.send(f.read(), "image/png" if file.endswith(".png") else "application/octet-stream")
            self.send_error(404)

        def send(self, body, kind):
            self.send_response(200)
            self.send_header("Content-Type", kind)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def log_message(self, format, *args):
            sys.stderr.write("site_server: " + format % args + "\n")
    return Handler


if __name__ == "__main__":
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8087)
    parser.add_argument("--data", default=os.path.join(here, "site", "tac.json"))
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), handler(Site(args.data)))
    print("site_server: serving %s on 127.0.0.1:%d" % (args.data, args.port), flush=True)
    server.serve_forever()
