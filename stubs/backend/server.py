#!/usr/bin/env python3
"""Stands in for the NaviZoo app's backend, which cannot be reached here.

Serves the requests the app makes (sign-in, zoo list, news, marker info, quizzes, intro video,
puzzles, photo frames, memberships, terms, points uploads, top players, open-zoo, rating and
payment posts) from the JSON files in data/ beside this file. Users, visitor counts and ratings
are kept in memory. Images are tiny PNGs made at startup.

    python3 stubs/backend/server.py --port 8080

Then run the app with -Dnavizoo.server=http://127.0.0.1:8080/
"""
import argparse
import json
import os
import re
import secrets
import struct
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


ZOOS = load("zoos.json")
NEWS = load("news.json")
MARKERS = load("markers.json")
QUIZZES = load("quizzes.json")
PUZZLES = load("puzzles.json")
FRAMES = load("frames.json")
MEMBERSHIPS = load("memberships.json")
VIDEOS = load("videos.json")
with open(os.path.join(DATA, "terms.html"), "rb") as f:
    TERMS = f.read()

USERS = {}    # email -> user record
RATINGS = {}  # zoo id -> {token: rating}
LOCK = threading.Lock()


def walk(o, f):
    if isinstance(o, dict):
        return {k: walk(v, f) for k, v in o.items()}
    if isinstance(o, list):
        return [walk(v, f) for v in o]
    return f(o)


def png(w, h, pixel):
    raw = b"".join(b"\0" + bytes(c for x in range(w) for c in pixel(x, y)) for y in range(h))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def image(name):
    """tile-<puzzle>-<i>: one ninth of a gradient picture; frame-<n>: a border; marker-<x>: a plain square."""
    m = re.fullmatch(r"tile-(\d+)-(\d)", name)
    if m:
        blue, (row, col) = int(m[1]) * 90 % 256, divmod(int(m[2]), 3)
        return png(32, 32, lambda x, y: ((col * 32 + x) * 255 // 95, (row * 32 + y) * 255 // 95, blue, 255))
    m = re.fullmatch(r"frame-(\d+)", name)
    if m:
        color = [(40, 140, 60), (210, 160, 40), (40, 100, 200)][int(m[1]) % 3]
        return png(64, 64, lambda x, y: color + (255,) if min(x, y, 63 - x, 63 - y) < 6 else (0, 0, 0, 0))
    color = tuple(zlib.crc32(name.encode()).to_bytes(4, "big")[:3])
    return png(48, 48, lambda x, y: color + (255,))


IMAGES = {}
walk([PUZZLES, FRAMES, MARKERS], lambda v: IMAGES.setdefault(v[7:-4], image(v[7:-4]))
     if isinstance(v, str) and v.startswith("images/") else None)


def now_month(user):
    """Starts the monthly totals afresh when a new month has begun."""
    month = time.strftime("%Y-%m")
    if user["month"] != month:
        user.update(month=month, puzzleMonth=0, quizzMonth=0)
    return user


def by_token(token):
    return next((u for u in USERS.values() if token and u["token"] == token), None)


def zoo(zoo_id):
    return next((z for z in ZOOS if z["id"] == zoo_id), None)


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            base = "http://%s/" % self.headers.get("Host", "127.0.0.1")
            body = json.dumps(walk(body, lambda v: base + v if isinstance(v, str)
                                   and v.startswith(("images/", "video/")) else v), ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def lang(self, table):
        return table.get(self.headers.get("lang", "en")) or table.get("en")

    def do_GET(self):
        url = urlsplit(self.path)
        path = unquote(url.path).strip("/")
        with LOCK:
            if path == "themes/sitetheme/assets/app_data/app_exchange.json":
                return self.send(200, {"zoos": ZOOS})
            if path == "themes/sitetheme/assets/app_data/puzzles.json":
                return self.send(200, {"data": PUZZLES})
            if path == "auth/giveZoosNews":
                return self.send(200, {"data": self.lang(NEWS)})
            if path == "auth/giveMeMarker":
                texts = MARKERS.get(self.headers.get("zooId", ""), {}).get(self.headers.get("markerId", ""), {})
                return self.send(200, self.lang(texts) or [])
            if path == "auth/getQuizzes":
                return self.send(200, {"data": self.lang(QUIZZES)})
            if path == "auth/getVideos":
                return self.send(200, {"videos": [{"url": self.lang(VIDEOS)}]})
            if path == "auth/getTopPlayers":
                return self.send(200, [dict(
                    datetime=time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime(u["registered"])), id=u["id"],
                    first_name=u["first_name"], last_name=u["last_name"], user_email=u["email"],
                    puzzle_points=u["puzzlePoints"], quiz_points=u["quizzPoints"],
                    puzzle_points_for_month=u["puzzleMonth"], quizz_points_for_month=u["quizzMonth"])
                    for u in map(now_month, USERS.values())])
            m = re.fullmatch(r"auth/(puzzle|quizz)Points/(\d+)", path)
            if m:
                user = by_token(self.headers.get("Token"))
                if user is None:
                    return self.send(401, {"status": "error", "message": "unknown token"})
                now_month(user)
                user[m[1] + "Points"] += int(m[2])
                user[m[1] + "Month"] += int(m[2])
                return self.send(200, {"status": "success", "actual_points": user[m[1] + "Points"]})
            if path in ("memberships", "frames"):
                return self.send(200, {"status_code": 200, "message": "success",
                                       "data": MEMBERSHIPS if path == "memberships" else FRAMES})
            if path == "terms":
                return self.send(200, TERMS, "text/html; charset=utf-8")
            if path.startswith("images/") and path[7:-4] in IMAGES:
                return self.send(200, IMAGES[path[7:-4]], "image/png")
            if path.startswith("video/"):
                page = "<!DOCTYPE html><html><body><h1>NaviZoo video: %s</h1></body></html>" % path[6:]
                return self.send(200, page.encode(), "text/html; charset=utf-8")
        self.send(404, {"error": "not found"})

    def do_POST(self):
        url = urlsplit(self.path)
        path = unquote(url.path).strip("/")
        length = int(self.headers.get("Content-Length") or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode()).items()}
        with LOCK:
            if path.startswith("auth/authUser/") and len(path) > 14:
                email = path[14:]
                if email not in USERS:
                    USERS[email] = dict(id=len(USERS) + 1, email=email, first_name=form.get("firstname", ""),
                                        last_name=form.get("lastname", ""), token=secrets.token_hex(16),
                                        membershipId=0, expiration=0, registered=int(time.time()),
                                        puzzlePoints=0, quizzPoints=0, month="", puzzleMonth=0, quizzMonth=0)
                u = USERS[email]
                return self.send(200, {k: u[k] for k in ("token", "membershipId", "expiration", "registered",
                                                          "puzzlePoints", "quizzPoints")})
            m = re.fullmatch(r"auth/(openZoo|rateZoo)/(\w+)", path)
            if m:
                z, user = zoo(m[2]), by_token(form.get("authorization"))
                if z is None or user is None:
                    return self.send(404 if z is None else 401, {"status": "error"})
                if m[1] == "openZoo":
                    z["countUsers"] = str(int(z["countUsers"]) + 1)
                else:
                    try:
                        rating = min(5.0, max(0.0, float(form.get("ratingZoo", ""))))
                    except ValueError:
                        return self.send(400, {"status": "error", "message": "bad rating"})
                    ratings = RATINGS.setdefault(z["id"], {})
                    ratings[user["token"]] = rating
                    z["rating"] = round(sum(ratings.values()) / len(ratings))
                return self.send(200, {"status": "success"})
            if path == "api/photos/paymentAccepted":
                user = by_token(self.headers.get("token"))
                membership_id = parse_qs(url.query).get("membershipId", [""])[0]
                membership = next((ms for ms in MEMBERSHIPS if str(ms["id"]) == membership_id), None)
                if user is None or membership is None:
                    return self.send(400, {"status_code": 400, "message": "unknown user or membership"})
                user["membershipId"] = membership["id"]
                user["expiration"] = int(time.time()) + membership["expiration"] * 86400
                return self.send(200, {"status_code": 200, "message": "success"})
        self.send(404, {"error": "not found"})


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8080)
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("NaviZoo backend stand-in on http://127.0.0.1:%d/" % args.port, flush=True)
    server.serve_forever()
