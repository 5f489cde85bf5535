#!/usr/bin/env python3
# Stand-in server for the outside services the app talks to, none of which can be had here:
# the content CDN (feeds, images, web pages), the Brightcove catalog, Echo push registration,
# the Lucie customer service, the Community service, the Twitter API (OAuth 1.0a + REST v1.1)
# and Adobe analytics collection. Python 3 stdlib only; all state is kept in memory.
# Listens on 127.0.0.1:$STUB_PORT (default 8090). GET /_log/<service> lists what a service
# received (echo, lucie, community, twitter, analytics); POST /_reset clears logs and state;
# POST /_feeds/down makes the feeds answer 503 until the next reset (a server-down run).

import hashlib
import itertools
import json
import os
import re
import struct
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

PORT = int(os.environ.get("STUB_PORT", "8090"))
BASE = "http://127.0.0.1:%d" % PORT
RAW_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "..", "src", "main", "res", "raw")
SERVICES = ("echo", "lucie", "community", "twitter", "analytics")

LOCK = threading.Lock()
LOGS = {s: [] for s in SERVICES}
STATE = {}
IDS = itertools.count(1)


def reset_state():
    for s in SERVICES:
        LOGS[s] = []
    STATE.clear()
    STATE.update(profiles={}, bookmarks={}, request_tokens={})


reset_state()


def log(service, req, **extra):
    entry = {"method": req.command, "path": req.path, "params": req.params}
    entry.update(extra)
    with LOCK:
        LOGS[service].append(entry)


def sha(text):
    return hashlib.sha1(text.encode("utf-8")).hexdigest()


def reply_json(status, obj):
    return status, "application/json; charset=utf-8", json.dumps(obj).encode("utf-8")


def reply_text(status, text, ctype="text/plain; charset=utf-8"):
    return status, ctype, text.encode("utf-8")


def read_feed(name):
    with open(os.path.join(RAW_DIR, name + ".json"), "rb") as f:
        return json.loads(f.read().decode("utf-8"))


# ---------------------------------------------------------------- content CDN

def feed(req, m):
    if STATE.get("feeds_down"):
        return reply_json(503, {"error": "feeds are down"})
    path = os.path.join(RAW_DIR, m.group(1) + ".json")
    if not os.path.isfile(path):
        return reply_json(404, {"error": "no feed " + m.group(1)})
    with open(path, "rb") as f:
        return 200, "application/json; charset=utf-8", f.read()


def png(req, m):
    # A 64x64 solid-colour PNG; the colour comes from the name so images differ. Photo card
    # frames (photocard_*) keep only an 8-pixel border, with a clear middle the photo shows through.
    r, g, b = hashlib.md5(m.group(1).encode("utf-8")).digest()[:3]
    w = h = 64
    clear = range(8, 56) if m.group(1).startswith("photocard_") else ()
    rows = b"".join(b"\x00" + b"".join(bytes((r, g, b, 0 if x in clear and y in clear else 255)) for x in range(w))
                    for y in range(h))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    body = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))
    return 200, "image/png", body


def page(req, m):
    name = m.group(1)
    return reply_text(200, "<!DOCTYPE html><html><head><title>%s</title></head><body><h1>%s</h1>"
                      "<p>Stand-in page &quot;%s&quot;.</p></body></html>" % (name, name, name),
                      "text/html; charset=utf-8")


def media(req, m):
    return reply_text(404, "no media here (video decoding is not served)")


def brightcove_video(req, m):
    for item in read_feed("videos_feed").get("items", []):
        if item.get("bc_id") == m.group(1):
            return reply_json(200, {"id": m.group(1), "name": item.get("name"),
                                    "url": "%s/media/%s.mp4" % (BASE, m.group(1))})
    return reply_json(404, {"error": "RESOURCE_NOT_FOUND", "id": m.group(1)})


# ---------------------------------------------------------------- Echo push registration

def echo_devices(req, m):
    p = req.params
    missing = [k for k in ("device[device_authenticity_token]", "device[token]", "device[bundle]",
                           "device[apps_channel_id]") if not p.get(k)]
    log("echo", req, missing=missing)
    if missing:
        return reply_json(422, {"errors": ["%s can't be blank" % k for k in missing]})
    return reply_json(201, {"device": {"token": p["device[token]"], "bundle": p["device[bundle]"],
                                       "apps_channel_id": p["device[apps_channel_id]"],
                                       "email": p.get("device[email]"), "omniture_id": p.get("device[omniture_id]")}})


# ---------------------------------------------------------------- Lucie customers

def lucie_customers(req, m):
    p = req.params
    missing = [k for k in ("email", "password", "magcode") if not p.get(k)]
    if missing:
        log("lucie", req, missing=missing)
        return reply_json(400, {"error": "missing " + ", ".join(missing)})
    email = p["email"].lower()
    token = {"token": sha("token:" + email), "communityId": sha("community:" + email)[:24],
             "defaultPassword": False, "passwordExpired": False,
             "subscriptionType": p.get("subscriptiontype") or "FREE"}
    log("lucie", req, answer=token)
    return reply_json(200, {"auth_token": token})


# ---------------------------------------------------------------- Community

def community(req, m):
    route, token = m.group(1), req.params.get("auth_token")
    with LOCK:
        profile = STATE["profiles"].get(token) if token else None
        if route == "session":
            status, body = (200, {"profile": profile}) if profile else (401, {"errors": ["401 Unauthorized"]})
        elif route == "profiles/create":
            name, email = req.params.get("profile[name]"), req.params.get("profile[email]")
            if not token:
                status, body = 401, {"errors": ["401 Unauthorized"]}
            elif not name or not email:
                status, body = 422, {"errors": ["422 profile[name] and profile[email] are required"]}
            else:
                profile = profile or {"id": str(next(IDS)), "name": name, "first_name": name, "email": email, "itunes_user": False}
                STATE["profiles"][token] = profile
                status, body = 200, {"profile": profile}
        elif not profile:
            status, body = 401, {"errors": ["401 Unauthorized"]}
        else:
            marks = STATE["bookmarks"].setdefault(token, {})
            now = time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())
            if req.command == "DELETE" and m.group(2):
                resource = marks.pop(unquote(m.group(2)), None) or {"content_id": unquote(m.group(2))}
                status, body = 200, {"resource": resource}
            elif req.command == "POST" and not m.group(2):
                p = req.params
                cid = p.get("resource[content_id]")
                if not cid:
                    status, body = 422, {"errors": ["422 resource content id is required"]}
                else:
                    resource = {"id": str(next(IDS)), "content_id": cid, "section_id": p.get("section_name"),
                                "name": p.get("resource[name]"), "url": p.get("resource[url]"),
                                "category": "bookmark", "created_at": now, "updated_at": now}
                    marks[cid] = resource
                    status, body = 200, {"resource": resource}
            else:
                status, body = 405, {"errors": ["405 Method Not Allowed"]}
    log("community", req, route=route, token=token, status=status, answer=body)
    return reply_json(status, body)


# ---------------------------------------------------------------- Twitter (OAuth 1.0a + REST v1.1)

def oauth_header(req):
    h = req.headers.get("Authorization") or ""
    return {k: unquote(v) for k, v in re.findall(r'(\w+)="([^"]*)"', h)} if h.startswith("OAuth") else {}


USER = {"id": 4242, "id_str": "4242", "name": "Festival Fan", "screen_name": "festival_fan",
        "created_at": "Mon Jan 05 10:00:00 +0000 2026", "description": "", "location": "",
        "profile_image_url_https": BASE + "/images/festival_fan.png", "followers_count": 1,
        "friends_count": 1, "statuses_count": 1, "protected": False, "verified": False}


def tweet(text, **extra):
    tid = 1200000000000000000 + next(IDS)
    t = {"id": tid, "id_str": str(tid), "text": text, "source": "stand-in", "truncated": False,
         "created_at": time.strftime("%a %b %d %H:%M:%S +0000 %Y", time.gmtime()),
         "in_reply_to_status_id": None, "in_reply_to_status_id_str": None, "user": USER,
         "retweet_count": 0, "favorite_count": 0, "favorited": False, "retweeted": False,
         "entities": {"hashtags": [], "urls": [], "user_mentions": [], "symbols": []}}
    t.update(extra)
    return t


def twitter(req, m):
    route, oauth, p = m.group(1), oauth_header(req), req.params
    status, ctype = 200, "text/plain; charset=utf-8"
    with LOCK:
        if route == "oauth/request_token":
            token = "rt" + sha("rt%d" % next(IDS))[:20]
            STATE["request_tokens"][token] = {"callback": oauth.get("oauth_callback") or p.get("oauth_callback"),
                                              "verifier": sha("v" + token)[:16]}
            body = "oauth_token=%s&oauth_token_secret=%s&oauth_callback_confirmed=true" % (
                token, sha("s" + token)[:24])
        elif route == "oauth/authorize":
            rt = STATE["request_tokens"].get(p.get("oauth_token"))
            if not rt:
                status, body = 400, "unknown oauth_token"
            else:
                callback = rt["callback"] or "oob"
                url = "%s%soauth_token=%s&oauth_verifier=%s" % (callback, "&" if "?" in callback else "?",
                                                               p["oauth_token"], rt["verifier"])
                ctype = "text/html; charset=utf-8"
                body = ('<!DOCTYPE html><html><head><title>Authorize app</title>'
                        '<meta http-equiv="refresh" content="0; url=%s"></head>'
                        '<body><a id="allow" href="%s">Authorize app</a></body></html>' % (url, url))
        elif route == "oauth/access_token":
            token = oauth.get("oauth_token") or p.get("oauth_token")
            rt = STATE["request_tokens"].get(token)
            if not rt or (p.get("oauth_verifier") or oauth.get("oauth_verifier")) != rt["verifier"]:
                status, body = 401, "Invalid request token or verifier"
            else:
                at = "%s-%s" % (USER["id"], sha("at" + token)[:24])
                body = "oauth_token=%s&oauth_token_secret=%s&user_id=%s&screen_name=%s" % (
                    at, sha("as" + at)[:32], USER["id"], USER["screen_name"])
        elif not oauth.get("oauth_token"):
            status, body = 401, json.dumps({"errors": [{"code": 215, "message": "Bad Authentication data."}]})
        elif route == "1.1/statuses/update.json":
            if not p.get("status"):
                status, body = 403, json.dumps({"errors": [{"code": 170,
                                                            "message": "Missing required parameter: status."}]})
            else:
                reply_to = p.get("in_reply_to_status_id")
                body = json.dumps(tweet(p["status"], in_reply_to_status_id=int(reply_to) if reply_to else None,
                                        in_reply_to_status_id_str=reply_to))
        elif m.group(2):
            doc = next((d for d in read_feed("twitter_feed")["response"]["docs"] if d.get("content_id") == m.group(2)), None)
            if not doc:
                status, body = 404, json.dumps({"errors": [{"code": 144, "message": "No status found with that ID."}]})
            else:
                handle = (doc.get("celebrities") or ["@someone"])[0].lstrip("@")
                original = tweet(doc.get("body"), id=int(m.group(2)), id_str=m.group(2),
                                 user=dict(USER, id=5000, id_str="5000", name=handle, screen_name=handle))
                body = json.dumps(tweet("RT @%s: %s" % (handle, original["text"]), retweeted_status=original))
        else:
            status, body = 404, json.dumps({"errors": [{"code": 34, "message": "Sorry, that page does not exist."}]})
    if body.startswith("{"):
        ctype = "application/json; charset=utf-8"
    log("twitter", req, route=route, oauth=oauth, status=status, answer=body)
    return reply_text(status, body, ctype)


# ---------------------------------------------------------------- Adobe analytics

def analytics(req, m):
    # Context data arrives nested as c.&a.&Key=v&.a&key=v&.c; it is flattened to "a.Key", "key".
    context, stack, params = {}, [], {}
    for k, v in req.pairs:
        if k.endswith(".") and v == "":
            stack.append(k[:-1])
        elif k.startswith(".") and v == "":
            stack = stack[:-1]
        elif stack:
            context[".".join(stack[1:] + [k])] = v
        else:
            params[k] = v
    log("analytics", req, params=params, pageName=params.get("pageName"), action=params.get("pev2"), context=context)
    return reply_text(200, "")


# ---------------------------------------------------------------- stand-in control

def get_log(req, m):
    return reply_json(200, LOGS[m.group(1)]) if m.group(1) in LOGS else reply_json(404, {"error": "no such log"})


def post_reset(req, m):
    with LOCK:
        reset_state()
    return reply_json(200, {"reset": True})


def post_feeds_down(req, m):
    STATE["feeds_down"] = True
    return reply_json(200, {"feeds_down": True})


ROUTES = [
    ("GET", r"/feeds/([a-z0-9_]+)\.json", feed),
    ("GET", r"/images/(.+)", png),
    ("GET", r"/pages/([\w-]+)\.html", page),
    ("GET", r"/media/([\w-]+)\.mp4", media),
    ("GET", r"/brightcove/videos/([\w-]+)", brightcove_video),
    ("POST", r"/echo/devices(?:\.json)?", echo_devices),
    ("POST", r"/lucie/webservices/customers", lucie_customers),
    ("*", r"/community/(session|profiles/create|profile/bookmarks(?:/([^/]+?))?)(?:\.json)?/?", community),
    ("*", r"/twitter/(oauth/request_token|oauth/authorize|oauth/access_token"
          r"|1\.1/statuses/update\.json|1\.1/statuses/retweet/(\d+)\.json)", twitter),
    ("*", r"/b/ss/.*", analytics),
    ("GET", r"/_log/(\w+)", get_log),
    ("POST", r"/_reset", post_reset),
    ("POST", r"/_feeds/down", post_feeds_down),
]


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def read_body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline().strip():
                        pass
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def handle_any(self):
        url = urlsplit(self.path)
        body = self.read_body()
        self.pairs = parse_qsl(url.query, keep_blank_values=True)
        ctype = self.headers.get("Content-Type") or ""
        if body and ("urlencoded" in ctype or "/b/ss/" in url.path):
            self.pairs += parse_qsl(body.decode("utf-8", "replace"), keep_blank_values=True)
        self.params = dict(self.pairs)
        for method, pattern, handler in ROUTES:
            m = re.fullmatch(pattern, re.sub("/+", "/", url.path))
            if m and method in ("*", self.command):
                status, ctype, data = handler(self, m)
                break
        else:
            status, ctype, data = reply_json(404, {"error": "no route for %s %s" % (self.command, url.path)})
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_DELETE = handle_any


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    server.daemon_threads = True
    print("stand-in server on %s (feeds from %s)" % (BASE, os.path.normpath(RAW_DIR)), flush=True)
    server.serve_forever()
