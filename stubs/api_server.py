# 替身：应用的 API 服务器与配置托管站（novel-api.example / api.example / repo.example），本机无法获得真服务器
# 用法：python3 api_server.py <cert.pem> <key.pem> [port]；状态只存内存
import hashlib, json, os, ssl, sys, time, uuid, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
D = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'api_data')
TOK, REC, BEH, ADS, LK = {}, {}, [], [], threading.Lock()
def load(n): return json.load(open(os.path.join(D, n), encoding='utf-8'))
def pick(m, k): return m.get(str(k), m['default'])
def ok_id(v): return isinstance(v, str) and v.strip().strip('0') != ''

class H(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    def log_message(self, *a): pass
    def send(self, st, body, ct='application/json; charset=utf-8'):
        if not isinstance(body, bytes): body = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(st); self.send_header('Content-Type', ct)
        self.send_header('Content-Length', str(len(body))); self.end_headers(); self.wfile.write(body)
        print(f'{self.command} {self.path} -> {st}', flush=True)
    def r(self, data=None, code=200, msg='success', st=200, **x): self.send(st, {'code': code, 'message': msg, 'data': data, **x})
    def do_GET(self): self.go()
    def do_POST(self): self.go()
    def go(self):
        p = self.path.split('?')[0]; n = int(self.headers.get('Content-Length') or 0)
        raw = self.rfile.read(n) if n else b''
        if p == '/demo-user/demo-box/raw/master/config.json':
            return self.send(200, open(os.path.join(D, 'config.json'), 'rb').read())
        f = R.get((self.command, p))
        if not f: return self.r(None, 404, 'not found', 404)
        try: b = json.loads(raw) if raw.strip() else {}
        except ValueError: return self.r(None, 400, '请求体不是合法JSON', 400)
        if f is login: return login(self, b)
        s = TOK.get(self.headers.get('satoken') or '')
        if not s: return self.r(None, 401, 'token无效', 401)
        f(self, b, s)

def info(h, t, s):
    h.r({'token': t, 'riskStatus': 0, 'userType': 0, 'deviceVal': s['device'], 'showUserId': s['uid'], 'umInit': True}, timestamp=int(time.time() * 1000))
def login(h, b):
    if not isinstance(b, dict): return h.r(None, 400, '请求体格式错误', 400)
    dev = next((b[k].strip() for k in ('oaid', 'umiId', 'boxId') if ok_id(b.get(k))), None)
    if not dev: return h.r(None, 400, '缺少设备标识', 400)
    uid = str(int(hashlib.sha256(dev.encode()).hexdigest(), 16) % 90000000 + 10000000)
    try: ch = int(b.get('channel') if b.get('channel') is not None else 890)
    except (TypeError, ValueError): ch = 890
    t = uuid.uuid4().hex; TOK[t] = s = {'uid': uid, 'channel': ch, 'device': dev}; info(h, t, s)
def open_app(h, b, s):
    i = uuid.uuid4().hex; REC[i] = {'uid': s['uid'], 'open': True, 'at': time.time()}; h.r(i)
def close_app(h, b, s):
    i = b.get('recordsId') if isinstance(b, dict) else None
    with LK:
        e = REC.get(i) if isinstance(i, str) else None
        if not e or not e['open']: return h.r(None, 404, '记录不存在')
        e['open'] = False
    h.r(i)
def store(key, lst):
    def f(h, b, s):
        v = b.get(key) if isinstance(b, dict) else None
        if not isinstance(v, list): return h.r(None, 400, f'缺少{key}数组', 400)
        with LK: lst.extend(v)
        h.r(str(len(v)))
    return f
def sysinfo(h, b, s): h.r(pick(load('system_info.json'), b.get('channel', s['channel']) if isinstance(b, dict) else s['channel']))
R = {('POST', '/api/novel/login/new/login'): login,
     ('GET', '/api/novel/user/loginValidAndUmid'): lambda h, b, s: info(h, h.headers['satoken'], s),
     ('GET', '/api/novel/user/findUserInfo'): lambda h, b, s: h.r({'showUserId': s['uid'], 'channel': s['channel']}),
     ('POST', '/api/novel/system/openApp'): open_app,
     ('POST', '/api/novel/system/closeApp'): close_app,
     ('POST', '/api/novel/system/loadingInitialSystemInfo'): sysinfo,
     ('GET', '/api/novel/system/loadAdvertisementConfiguration'): lambda h, b, s: h.r(pick(load('ad_config.json'), s['channel'])),
     ('POST', '/api/novel/behavior/add'): store('behaviors', BEH),
     ('POST', '/api/novel/AD/syncAdRecord'): store('records', ADS)}

if __name__ == '__main__':
    port = int(sys.argv[3]) if len(sys.argv) > 3 else 443
    srv = ThreadingHTTPServer(('127.0.0.1', port), H)
    cx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER); cx.load_cert_chain(sys.argv[1], sys.argv[2])
    srv.socket = cx.wrap_socket(srv.socket, server_side=True)
    print(f'api_server listening on 127.0.0.1:{port}', flush=True); srv.serve_forever()
