#!/usr/bin/env python3
"""Stand-in for the app's backend server, which can't be had (Python 3 standard library only).

Answers every url the app builds, from data.json beside this file, with the JSON keys the app's
parsers read; keeps store marks, album marks, bookings, comments (with their uploaded pictures)
and feedback in memory while it runs; filters and pages for real; draws solid-colour PNGs for
the image urls. The check code it would text is printed on stdout (the SMS gateway's stand-in).
It is reached as an HTTP proxy (absolute urls in the request line) or directly.

    python3 stubs/server/server.py 8765
    curl -x http://127.0.0.1:8765 http://www.homeapp.example/resource/decoratehouse/home/page

Dates come in three shapes: store marks' createTime in milliseconds, mark groups keyed by day
("2016-05-20"), and shown times as text ("2016-05-20 18:30").
"""
import json, os, random, re, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HOST = 'http://www.homeapp.example'
R = '/resource/decoratehouse'
D = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8'))
STORES = {s['storeId']: s for s in D['stores']}
ALBUMS = {a['id']: dict(D['albumDefaults'], **a) for a in D['albums']}
LOCK = threading.Lock()


def ms(text):
    return int(time.mktime(time.strptime(text, '%Y-%m-%d %H:%M')) * 1000)


def now():
    return time.strftime('%Y-%m-%d %H:%M')


def day(millis):
    return time.strftime('%Y-%m-%d', time.localtime(millis / 1000))


def num(text, default=0):
    try:
        return int(text)
    except (TypeError, ValueError):
        return default


def page(items, index, size=10):
    index = max(num(index, 1), 1)
    size = num(size, 10)
    return items[(index - 1) * size:index * size]


# state kept in memory: {mobile: {id: millis}}, lists of dicts, {verifiId: (mobile, code)}, {path: (type, bytes)}
STORE_MARKS = {m: {sid: ms(t) for sid, t in marks} for m, marks in D['storeMarks'].items()}
ALBUM_MARKS = {m: {aid: ms(t) for aid, t in marks} for m, marks in D['albumMarks'].items()}
BOOKINGS = [dict(b) for b in D['bookings']]
COMMENTS = [dict(c) for c in D['comments']]
CODES, UPLOADS, FEEDBACK, PNGS = {}, {}, [], {}


# ---- JSON views ----
def store_view(s):
    sid = s['storeId']
    return dict(storeId=sid, storeName=s['storeName'], rankIndex=s['rankIndex'], logoImageUrl=s['logoImageUrl'],
                roundLogoImageUrl=s['roundLogoImageUrl'], coverImageUrl=s['coverImageUrl'], status=s['status'],
                joinYear=s['joinYear'], bookingCount=s['bookingCount'] + sum(b['storeId'] == sid for b in BOOKINGS),
                markCount=s['markCount'] + sum(sid in m for m in STORE_MARKS.values()))


def regions(a):
    return [dict(name=n, description=D['regionText'][n],
                 pictures=[dict(url='%s/img/album%d-%d-%d.png' % (HOST, a['id'], i, j),
                                description=n + '实景' if j == 0 else None) for j in range(2)])
            for i, n in enumerate(a['regions'])]


def album_view(a):
    """One shape for the works list, the recommendations, a store's works and my marked albums."""
    s = STORES[a['storeId']]
    return dict(delicacyAlbumId=a['id'], name=a['name'], title=a['name'], coverImageUrl=a['coverImageUrl'],
                imageCount=2 * len(a['regions']), decorationStyle=a['decorationStyle'], roomType=a['roomType'],
                decorationMethod=a['decorationMethod'], decorationCost=a['decorationCost'], storeId=s['storeId'],
                storeName=s['storeName'], storeLogoUrl=s['logoImageUrl'], storeLogoImageUrl=s['logoImageUrl'])


def comment_view(c):
    """One shape for a store's comments and for my comments."""
    s = STORES[c['storeId']]
    return dict(memberName=c['memberName'], memberLogo=c['memberLogo'], createTime=c['createTime'],
                content=c['content'], pictures=c['pictures'], status='REPLY' if c.get('reply') else 'UNREPLY',
                reply=c.get('reply'), replyTime=c.get('replyTime'), storeName=s['storeName'],
                storeLogo=s['logoImageUrl'], storeId=s['storeId'], storeLogoImageUrl=s['logoImageUrl'],
                commentTitleName=D['commentTitles'][str(c['titleId'])], commentContent=c['content'],
                commentTime=c['createTime'], commentPictureList=c['pictures'])


def comments(test):
    return [comment_view(c) for c in sorted(COMMENTS, key=lambda c: c['createTime'], reverse=True) if test(c)]


def store(sid):
    s = STORES.get(num(sid))
    if s is None:
        raise KeyError('no store ' + str(sid))
    return s


# ---- GET ----
def works_list(q):
    style, type_, region = num(q.get('style'), -1), num(q.get('type'), -1), num(q.get('region'), -1)

    def pick(names, index):
        return names[index] if 0 <= index < len(names) else '?'
    albums = [a for a in ALBUMS.values()
              if (style < 0 or a['decorationStyle'] == pick(D['styles'], style))
              and (type_ < 0 or a['roomType'] == pick(D['types'], type_))
              and (region < 0 or pick(D['regions'], region) in a['regions'])]
    return {'delicacyAlbumList': [album_view(a) for a in page(albums, q.get('indexPage'))]}


def album_detail(q):
    a = ALBUMS[num(q.get('delicacyAlbumId'))]
    a['viewNumber'] += 1
    s = STORES[a['storeId']]
    detail = dict(a, storeName=s['storeName'], storeLogo=s['logoImageUrl'], storeStatus=s['status'],
                  markNumber=a['markNumber'] + sum(a['id'] in m for m in ALBUM_MARKS.values()),
                  isMark=a['id'] in ALBUM_MARKS.get(q.get('mobile'), {}),
                  shareUrl='%s/share/album/%d' % (HOST, a['id']), regions=regions(a))
    return {'delicacyAlbum': detail}


def album_mark_list(q):
    marks = sorted(ALBUM_MARKS.get(q.get('mobile'), {}).items(), key=lambda m: -m[1])
    groups = []
    for aid, millis in page(marks, q.get('pageIndex'), q.get('pageSize')):
        if not groups or groups[-1]['markTime'] != day(millis):
            groups.append({'markTime': day(millis), 'delicacyAlbumMarkItemVOList': []})
        groups[-1]['delicacyAlbumMarkItemVOList'].append(album_view(ALBUMS[aid]))
    return {'delicacyAlbumMarkList': groups}


def my_store_marks(q):
    days = {}
    for sid, millis in sorted(STORE_MARKS.get(q.get('mobile'), {}).items(), key=lambda m: -m[1]):
        s = STORES[sid]
        days.setdefault(day(millis), []).append(
            dict(storeId=sid, storeName=s['storeName'], storeLogo=s['logoImageUrl'], createTime=millis))
    return days


def my_bookings(q):
    orders = [b for b in BOOKINGS if b['mobile'] == q.get('mobile')]
    return {'result': [dict(b, storeName=STORES[b['storeId']]['storeName'],
                            logoImageUrl=STORES[b['storeId']]['logoImageUrl'])
                       for b in sorted(orders, key=lambda b: b['createTime'], reverse=True)]}


def promotion(q, sid):
    p = store(sid)['promotion'] or {}
    return {k: p.get(k) for k in ('introduce', 'oneImageUrl', 'twoImageUrl', 'time')}


def introduce(q, sid):
    s = store_view(store(sid))
    return dict(storeId=s['storeId'], introduce=STORES[s['storeId']]['introduce'],
                imageUrl=STORES[s['storeId']]['introduceImageUrl'], joinYear=s['joinYear'],
                bookingCount=s['bookingCount'], markCount=s['markCount'])


def store_albums(sid):
    return [a for a in ALBUMS.values() if a['storeId'] == store(sid)['storeId']]


def png(q):
    """A solid-colour PNG, its colour picked from the name; logos and avatars square."""
    name = q['_path']
    if name not in PNGS:
        w, h = (120, 120) if re.search(r'/(logo|avatar)', name) else (480, 320)
        colours = ['e57373', '64b5f6', '81c784', 'ffb74d', 'ba68c8', '4db6ac', 'f06292', '90a4ae', 'dce775']
        rgb = bytes.fromhex(colours[zlib.crc32(name.encode()) % len(colours)])
        raw = (b'\x00' + rgb * w) * h

        def chunk(tag, data):
            return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))
        PNGS[name] = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                      + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))
    return 200, 'image/png', PNGS[name]


GET = [
    (R + '/home/page', lambda q: {'result': D['adverts'], 'hotStoreList': [store_view(STORES[i]) for i in D['hotStores']]}),
    (R + '/home/store', lambda q: {'hotStoreList': [store_view(STORES[i]) for i in D['hotStores']]}),
    (R + '/home/delicacyalbum', lambda q: {'recommendDelicacyAlbumList': [album_view(ALBUMS[i]) for i in D['recommendAlbums']]}),
    (R + '/leftmenu', lambda q: {'result': D['categories']}),
    (R + r'/(\d+)', lambda q, cid: {'result': sorted([store_view(s) for s in D['stores'] if s['categoryId'] == int(cid)],
                                                    key=lambda s: s['rankIndex'])}),
    (R + '/delicacyalbum/menu', lambda q: dict({n: sum(a['decorationStyle'] == n for a in ALBUMS.values()) for n in D['styles']},
                                               **{'全部风格': len(ALBUMS)})),
    (R + '/delicacyalbum/list', works_list),
    (R + '/delicacy/detail', album_detail),
    (R + '/delicacyalbum/mark/list', album_mark_list),
    (R + r'/store/(\d+)', lambda q, sid: dict(store_view(store(sid)), isMark=num(sid) in STORE_MARKS.get(q.get('mobile'), {}))),
    (R + r'/store/(\d+)/album', lambda q, sid: {'result': [dict(albumId=a['id'], albumName=a['name'], coverImageId=a['coverImageUrl'])
                                                           for a in store_albums(sid)]}),
    (R + r'/store/(\d+)/introduce', introduce),
    (R + r'/store/(\d+)/promotion/introduce', promotion),
    (R + r'/store/(\d+)/delicacyalbum', lambda q, sid: {'storeDelicacyAlbumList': [album_view(a) for a in page(store_albums(sid), q.get('pageIndex'))]}),
    (R + r'/store/(\d+)/comment', lambda q, sid: {'result': page(comments(lambda c: c['storeId'] == store(sid)['storeId']), q.get('pageIndex'))}),
    (R + '/my/store/mark', my_store_marks),
    (R + '/mybooking', my_bookings),
    (R + '/comment/title', lambda q: D['commentTitles']),
    (R + '/my/comment', lambda q: {'myCommentList': comments(lambda c: c.get('mobile') == q.get('mobile'))}),
    ('/interface.php', lambda q: D['version']),
    (r'/img/[\w-]+\.png', png),
    (r'/upload/\d+', lambda q: (200,) + UPLOADS[q['_path']]),
    (r'/share/album/(\d+)', lambda q, aid: (200, 'text/html; charset=UTF-8', ('<h1>%s</h1>' % ALBUMS[int(aid)]['name']).encode())),
    ('/apk/app.apk', lambda q: (200, 'application/vnd.android.package-archive', b'PK\x05\x06' + bytes(18))),
]


# ---- POST ----
def check_code(q):
    mobile = q.get('mobile', '')
    if not re.fullmatch(r'1\d{10}', mobile):
        return {'errorMsg': '手机号格式不正确'}
    verifi_id, code = str(len(CODES) + 1), '%06d' % random.randrange(10 ** 6)
    CODES[verifi_id] = (mobile, code)
    print('[SMS] to %s: 验证码 %s (verifiId %s)' % (mobile, code, verifi_id), flush=True)
    return {'verifiId': verifi_id}


def check(q):
    if CODES.get(q.get('checkCodeId')) == (q.get('mobile'), q.get('checkCode')):
        return {'code': 1}
    return {'code': 0, 'message': '验证码错误'}


def booking(q):
    s, mobile = STORES.get(num(q.get('storeId'))), q.get('contactMobile', '')
    if s is None:
        return {'code': 0, 'message': '商家不存在'}
    if s['status'] != 'RUNNING':
        return {'code': 0, 'message': '该商家暂停营业，无法预约'}
    if not re.fullmatch(r'1\d{10}', mobile):
        return {'code': 0, 'message': '手机号格式不正确'}
    BOOKINGS.append(dict(bookingId=str(1001 + len(BOOKINGS)), storeId=s['storeId'], mobile=mobile,
                         createTime=now(), isComment=False))
    return {'code': 1}


def mark(marks, known, mobile, ident, cancel):
    ident = num(ident)
    if ident not in known:
        return 404, {'code': 0, 'message': '不存在'}
    if cancel:
        marks.get(mobile, {}).pop(ident, None)
    else:
        marks.setdefault(mobile, {})[ident] = int(time.time() * 1000)
    return {'code': 1}


def synchronize(q):
    mine = STORE_MARKS.setdefault(q.get('mobile'), {})
    for m in json.loads(q.get('marks') or '[]'):
        if m['storeId'] in STORES:
            mine.setdefault(m['storeId'], m['createTime'])
    return {'code': 1}


def comment(q):
    order = next((b for b in BOOKINGS if b['bookingId'] == q.get('bookingId') and b['mobile'] == q.get('mobile')), None)
    if order is None:
        return 400, {'code': 0, 'message': '预约不存在'}
    pictures = []
    for ctype, data in q['_files']:
        path = '/upload/%d' % (len(UPLOADS) + 1)
        UPLOADS[path] = (ctype, data)
        pictures.append(HOST + path)
    order['isComment'] = True
    COMMENTS.append(dict(storeId=order['storeId'], mobile=order['mobile'], memberName=order['mobile'],
                         memberLogo=HOST + '/img/avatar0.png', createTime=now(), titleId=num(q.get('titleId'), 1),
                         content=q.get('content', ''), pictures=pictures, bookingId=order['bookingId']))
    return {'code': 1}


def feedback(q):
    FEEDBACK.append(q.get('content', ''))
    print('[feedback] %s' % q.get('content'), flush=True)
    return {'code': 1}


POST = [
    ('/resource/mobile/checkcode', check_code),
    (R + '/mobile/check', check),
    (R + '/booking', booking),
    (R + '/store/mark', lambda q: mark(STORE_MARKS, STORES, q.get('mobile'), q.get('storeId'), False)),
    (R + '/store/mark/cancel', lambda q: mark(STORE_MARKS, STORES, q.get('mobile'), q.get('storeId'), True)),
    (R + '/store/mark/synchronize', synchronize),
    (R + '/delicacyalbum/mark', lambda q: mark(ALBUM_MARKS, ALBUMS, q.get('mobile'), q.get('delicacyAlbumId'), False)),
    (R + '/delicacyalbum/mark/cancel', lambda q: mark(ALBUM_MARKS, ALBUMS, q.get('mobile'), q.get('delicacyAlbumId'), True)),
    (R + '/comment', comment),
    (R + '/feedback', feedback),
]


def multipart(body, ctype):
    """Form fields and the (type, bytes) of each "images" file of a multipart/form-data body."""
    boundary = re.search(r'boundary="?([^";]+)', ctype).group(1).encode()
    fields, files = {}, []
    for part in body.split(b'--' + boundary)[1:-1]:
        head, _, data = part[2:-2].partition(b'\r\n\r\n')
        head = head.decode('utf-8', 'replace')
        name = re.search(r'\bname="([^"]*)"', head).group(1)
        if 'filename=' in head:
            found = re.search(r'(?i)content-type:\s*(\S+)', head)
            files.append((found.group(1) if found else 'image/jpeg', data))
        else:
            fields[name] = data.decode('utf-8')
    fields['_files'] = files
    return fields


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def answer(self, routes, q):
        path = urlsplit(self.path).path
        q['_path'] = path
        for pattern, handler in routes:
            found = re.fullmatch(pattern, path)
            if found:
                try:
                    with LOCK:
                        result = handler(q, *found.groups())
                except (KeyError, IndexError, ValueError) as e:
                    result = 404, {'message': 'not found: %s' % e}
                break
        else:
            result = 404, {'message': 'no such url'}
        if not isinstance(result, tuple):
            result = 200, result
        if len(result) == 2:
            result = result[0], 'application/json; charset=UTF-8', json.dumps(result[1], ensure_ascii=False).encode()
        code, ctype, body = result
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def do_GET(self):
        self.answer(GET, {k: v[0] for k, v in parse_qs(urlsplit(self.path).query).items()})

    do_HEAD = do_GET

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        ctype = self.headers.get('Content-Type', '')
        if ctype.startswith('multipart/'):
            q = multipart(body, ctype)
        else:
            q = {k: v[0] for k, v in parse_qs(body.decode('utf-8'), keep_blank_values=True).items()}
        self.answer(POST, q)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print('backend stand-in on port %d' % port, flush=True)
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
