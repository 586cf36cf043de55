#!/usr/bin/env python3
# Stands in for the app's backend servers: the driver API (/api), the maps gateway
# (/maps/v1/directions), the toilet map (/api/MapAPI/GetMapDetails), the flight pages that
# flightsConfig names (/flights), the newsletter (/news) and images (/images).
# Usage: python3 server.py PORT   (data in data.json beside this file)
import base64, html, json, math, re, struct, sys, threading, zlib
import datetime as dt
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import urlsplit, parse_qs

DATA = json.loads(Path(__file__).with_name('data.json').read_text())
try:
    from zoneinfo import ZoneInfo
    TZ = ZoneInfo(DATA['timezone'])
except Exception:
    TZ = dt.timezone(dt.timedelta(hours=10))
LOCK = threading.RLock()


def utcnow():
    return dt.datetime.now(dt.timezone.utc).replace(tzinfo=None)


START = utcnow()


def fmt(t):
    return t.strftime('%Y-%m-%dT%H:%M:%S.') + '%03d' % (t.microsecond // 1000)


def local(t):
    return t.replace(tzinfo=dt.timezone.utc).astimezone(TZ)


class Bad(Exception):
    def __init__(self, code, obj):
        self.code, self.obj = code, obj


# ---- geometry, routes and fares ----
def hav(a, b):
    la1, lo1, la2, lo2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(h))


def route(a, b):
    """A street-grid route: along the latitude first, then the longitude, a point every ~400 m."""
    pts, dist = [tuple(a)], 0.0
    for p, q in ((a, (b[0], a[1])), ((b[0], a[1]), b)):
        leg = hav(p, q)
        dist += leg
        n = max(1, min(12, int(leg / 400)))
        pts += [(p[0] + (q[0] - p[0]) * i / n, p[1] + (q[1] - p[1]) * i / n) for i in range(1, n + 1)]
    out = [pts[0]] + [p for i, p in enumerate(pts[1:]) if p != pts[i]]
    return [(round(x, 6), round(y, 6)) for x, y in out], dist


def encode_polyline(pts):
    out, prev = [], (0, 0)
    for p in pts:
        cur = (round(p[0] * 1e5), round(p[1] * 1e5))
        for v, w in zip(cur, prev):
            d = v - w
            d = ~(d << 1) if d < 0 else d << 1
            while d >= 0x20:
                out.append(chr((0x20 | (d & 0x1f)) + 63))
                d >>= 5
            out.append(chr(d + 63))
        prev = cur
    return ''.join(out)


def fare(a, b, when):
    f = DATA['fare']
    _, dist = route(a, b)
    base = f['FlagFall'] + f['PerKm'] * dist / 1000
    h = local(when).hour
    night = base * f['NightRate'] if (h >= f['NightFrom'] or h < f['NightTo']) else 0
    res = {}
    for v, k in f['Vehicles'].items():
        total = max(f['MinFare'], int(round((base + night) * k + f['BookingFee'])))
        res[v] = {'FixedFareBreakdown': {'FlagFall': f['FlagFall'], 'DistanceCharge': int(round(base - f['FlagFall'])),
                                         'NightSurcharge': int(round(night)), 'BookingFee': f['BookingFee'],
                                         'VehicleFactor': k, 'TotalAmount': total}}
    return res, dist, int(dist / (f['SpeedKmh'] / 3.6))


def money(cents):
    return '$%d.%02d' % (cents // 100, cents % 100)


# ---- images and documents ----
def png(color, size=48, round_=False):
    rgb = bytes.fromhex(color.lstrip('#'))
    c = (size - 1) / 2
    rows = b''.join(b'\0' + b''.join(rgb + (b'\xff' if not round_ or (x - c) ** 2 + (y - c) ** 2 <= c * c else b'\0')
                                     for x in range(size)) for y in range(size))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def pdf(title, lines):
    esc = lambda s: s.replace('\\', '\\\\').replace('(', '\\(').replace(')', '\\)')
    text = 'BT /F1 18 Tf 50 790 Td 24 TL (%s) Tj /F1 12 Tf ' % esc(title) + ' '.join("(%s) '" % esc(l) for l in lines) + ' ET'
    objs = ['<</Type/Catalog/Pages 2 0 R>>', '<</Type/Pages/Kids[3 0 R]/Count 1>>',
            '<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>',
            '<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>', '<</Length %d>>stream\n%s\nendstream' % (len(text), text)]
    out, offs = b'%PDF-1.4\n', []
    for i, o in enumerate(objs, 1):
        offs.append(len(out))
        out += ('%d 0 obj\n%s\nendobj\n' % (i, o)).encode('latin-1')
    xref = 'xref\n0 %d\n0000000000 65535 f \n' % (len(objs) + 1) + ''.join('%010d 00000 n \n' % o for o in offs)
    return out + (xref + 'trailer\n<</Size %d/Root 1 0 R>>\nstartxref\n%d\n%%%%EOF\n' % (len(objs) + 1, len(out))).encode()


# ---- state kept while the server runs ----
DRIVERS = {d['Dc']: d for d in DATA['drivers']}
BOOKINGS, OFFERS, UPLOADS, FEEDBACK = [], [], {}, []
ago = lambda m: START - dt.timedelta(minutes=m)
for b in DATA['bookings']:
    out = {k: v for k, v in b.items() if k[0].isupper() and k not in ('Active', 'Pickup', 'Dropoff', 'Photos', 'Dc')
           and not k.endswith('MinAgo')}
    req = ago(b['RequestedMinAgo'])
    out.update(RequestedOn=fmt(req), PassengerLatitude=float(b['Pickup'][0]), PassengerLongitude=float(b['Pickup'][1]),
               PickedUpOn=fmt(ago(b['PickedUpMinAgo'])) if 'PickedUpMinAgo' in b else None,
               CompletedOn=fmt(ago(b['CompletedMinAgo'])) if 'CompletedMinAgo' in b else None,
               Price=money(fare(b['Pickup'], b['Dropoff'], req)[0]['Sedan']['FixedFareBreakdown']['TotalAmount']))
    out.setdefault('DeliveryStreetAddress', '')
    out.setdefault('DeliveryRecipientName', '')
    BOOKINGS.append({'dc': b['Dc'], 'active': b.get('Active', False), 'req': req, 'out': out,
                     'photos': ['/images/color/%s.png' % c.lstrip('#') for c in b.get('Photos', [])]})
for i, o in enumerate(DATA['offers'], 1):
    OFFERS.append(dict(o, id=i, hidden=False, req=START + dt.timedelta(minutes=o['RequestedInMin']),
                       expiry=START + dt.timedelta(minutes=o['ExpiresInMin'])))


def driver_info(d, host):
    return dict(d['Profile'], ImageUrl=host + '/images/avatars/%d.png' % d['Profile']['DriverId'])


def booking_out(b, host):
    return dict(b['out'], DeliveryPhotosUrls=[host + p for p in b['photos']])


def find_booking(d, system_id, booking_id):
    try:
        sid, bid = int(system_id), int(booking_id)
    except (TypeError, ValueError):
        raise Bad(400, {'Status': 'INVALID_REQUEST', 'message': 'Bad booking id'})
    for b in BOOKINGS:
        if b['dc'] == d['Dc'] and b['out']['DispatchSystemId'] == sid and b['out']['DispatchBookingId'] == bid:
            return b
    raise Bad(404, {'Status': 'NOT_FOUND', 'message': 'Booking not found'})


def offer_status(o):
    if o['status'] == 'OFFERED' and utcnow() > o['expiry']:
        o['status'] = 'MISSED'
    return o['status']


def offer_out(o, host):
    d = DRIVERS[o['Dc']]
    cents = fare(o['Pickup'], o['Dropoff'], o['req'])[0][o['requested_vehicle_type']]['FixedFareBreakdown']['TotalAmount']
    return {'booking_id': o['booking_id'], 'expiry_time_utc': fmt(o['expiry']), 'message': o['message'],
            'preferred_status': {'id': o['id'], 'preferred_status': offer_status(o)},
            'booking_details': {'requested_time_utc': fmt(o['req']), 'customer_name': o['customer_name'],
                                'customer_imageurl': host + '/images/customers/%s.png' % o['booking_id'],
                                'fare_eta': money(cents), 'pickup_suburb': o['pickup_suburb'],
                                'dropoff_suburb': o['dropoff_suburb'], 'pickup_address': o['pickup_address'],
                                'message': o['message'], 'driver_notes': o['driver_notes'],
                                'requested_vehicle_type': o['requested_vehicle_type']},
            'dispatch_system_id': d['Profile']['DispatchSystemId'], 'dispatch_driver_number': d['Dc'],
            'dispatch_booking_id': o['dispatch_booking_id']}


# ---- routing ----
ROUTES = []


def on(methods, pattern, auth=True):
    def deco(f):
        ROUTES.append((methods.split('|'), re.compile(pattern + '$'), auth, f))
        return f
    return deco


def num(q, k):
    try:
        v = float(q[k])
        if math.isfinite(v):
            return v
    except (KeyError, TypeError, ValueError):
        pass
    raise Bad(400, {'Status': 'INVALID_REQUEST', 'message': 'Missing or bad ' + k})


@on('POST', '/api/drivers/signIn', auth=False)
def sign_in(r):
    b = r.json()
    d = DRIVERS.get(str(b.get('Dc', '')).strip())
    if not d or d['Pin'] != str(b.get('Pin', '')):
        raise Bad(400, {'message': 'Incorrect Driver Number or PIN'})
    d['Device'] = {k: b.get(k) for k in ('State', 'DeviceId', 'PushId')}
    return driver_info(d, r.host)


@on('GET', '/api/drivers/profile')
def profile(r):
    return driver_info(r.driver, r.host)


EDITABLE = ('Surname', 'FirstName', 'Phone', 'Email', 'Abn', 'AddressNumber', 'AddressStreet', 'AddressPostcode',
            'AddressSuburb', 'AddressState', 'DisplayName', 'LanguageSpoken')


@on('PUT', '/api/drivers/profile')
def update_profile(r):
    b, p = r.json(), r.driver['Profile']
    if str(b.get('Dc', r.driver['Dc'])) != r.driver['Dc'] or str(b.get('DriverId', p['DriverId'])) != str(p['DriverId']):
        raise Bad(403, {'message': 'You can only update your own details'})
    new = {k: str(b[k]).strip() if k != 'LanguageSpoken' else str(b[k]) for k in EDITABLE if b.get(k) is not None}
    checks = [('DisplayName', r'.+', 'Please enter a display name'), ('Email', r'[^@\s]+@[^@\s]+\.[^@\s]+', 'Please enter a valid email'),
              ('Phone', r'\+?[\d ]{8,14}', 'Please enter a valid phone number'), ('AddressPostcode', r'(\d{4})?', 'Please enter a valid postcode'),
              ('Abn', r'(\d ?){11}|', 'Please enter a valid ABN')]
    for k, rx, msg in checks:
        if k in new and not re.fullmatch(rx, new[k]):
            raise Bad(400, {'message': msg})
    p.update(new)
    return driver_info(r.driver, r.host)


@on('GET', '/api/drivers/bookings/active')
def active(r):
    return [booking_out(b, r.host) for b in BOOKINGS if b['dc'] == r.driver['Dc'] and b['active']][:1]


# Not an app endpoint: a test or a run completes a booking, as dispatch does when the trip ends.
@on('POST', '/control/bookings/(\\d+)/complete', auth=False)
def complete(r, bid):
    bk = next((b for b in BOOKINGS if b['active'] and b['out']['DispatchBookingId'] == int(bid)), None)
    if bk is None:
        raise Bad(404, {'message': 'No active booking %s' % bid})
    now = fmt(utcnow())
    bk['active'] = False
    bk['out'].update(PickedUpOn=bk['out']['PickedUpOn'] or now, CompletedOn=now)
    return booking_out(bk, r.host)


@on('GET', '/api/drivers/bookings/find')
def find(r):
    try:
        lo, hi = (dt.datetime.strptime(r.q[k], '%Y-%m-%d %H:%M:%S') for k in ('from', 'to'))
    except (KeyError, ValueError):
        raise Bad(400, {'message': 'from and to must be yyyy-MM-dd HH:mm:ss'})
    hits = [b for b in BOOKINGS if b['dc'] == r.driver['Dc'] and lo <= b['req'] <= hi]
    return [booking_out(b, r.host) for b in sorted(hits, key=lambda b: b['req'])]


@on('GET', '/api/drivers/status')
def status(r):
    d = r.driver
    area = DATA['areas'].get(str(d['AreaNumber']))
    busy = any(b['dc'] == d['Dc'] and b['active'] for b in BOOKINGS)
    demand = 'None'
    if area:
        h = local(utcnow()).hour
        demand = area['Demand'][max((k for k in area['Demand'] if int(k) <= h), key=int)]
    state = 'Logged Off' if d['AreaNumber'] == -1 else ('Hired' if busy else 'Vacant')
    return {'CarNumber': d['CarNumber'], 'AreaNumber': d['AreaNumber'], 'Status': state, 'Demand': demand}


@on('GET', '/api/drivers/pastLogons')
def past_logons(r):
    return [{'CarNumber': c, 'LogonTime': fmt(ago(on_)), 'LogoffTime': fmt(ago(off))}
            for c, on_, off in sorted(r.driver['Logons'], key=lambda x: x[1])]


@on('POST', '/api/drivers/driverFeedback')
def feedback(r):
    FEEDBACK.append(dict(r.json(), Dc=r.driver['Dc'], ReceivedOn=fmt(utcnow())))
    return {'Status': 'OK', 'Count': sum(f['Dc'] == r.driver['Dc'] for f in FEEDBACK)}


@on('GET', '/api/drivers/newsletterLink')
def news_link(r):
    st = r.driver['Profile'].get('AddressState') or (r.driver.get('Device') or {}).get('State') or ''
    key = st if st in DATA['newsletters'] else 'default'
    return {'Url': r.host + '/news/%s.pdf' % key}


@on('GET', '/news/(\\w+)\\.pdf', auth=False)
def news(r, key):
    n = DATA['newsletters'].get(key) or DATA['newsletters']['default']
    return 200, pdf(n['Title'], n['Lines']), 'application/pdf'


@on('GET', '/api/2/geocoding/reverseGeocode')
def reverse_geocode(r):
    p = (num(r.q, 'latitude'), num(r.q, 'longitude'))
    a = min(DATA['addresses'], key=lambda a: hav(p, a[6:8]))
    if hav(p, a[6:8]) > DATA['geocode_max_m']:
        return {'Status': 'ZERO_RESULTS'}
    return {'Status': 'OK', 'Result': {'AddressDbId': a[0], 'GeoPoint': {'Latitude': float(a[6]), 'Longitude': float(a[7])},
                                       'Number': a[1], 'Street': {'Name': a[2]}, 'Designation': {'Name': a[3]},
                                       'Suburb': {'Name': a[4]}, 'Postcode': a[5]}}


def fare_answer(q):
    a = (num(q, 'pickupLatitude'), num(q, 'pickupLongitude'))
    b = (num(q, 'dropoffLatitude'), num(q, 'dropoffLongitude'))
    when = utcnow()
    if q.get('departureTime') not in (None, ''):
        when = dt.datetime.fromtimestamp(num(q, 'departureTime') / 1000, dt.timezone.utc).replace(tzinfo=None)
    fares, dist, secs = fare(a, b, when)
    return {'Status': 'OK', 'Result': {'DistanceMeters': int(dist), 'DurationSeconds': secs, 'Fare': fares}}


@on('GET', '/api/2/fare/fixed')
def fixed_fare(r):
    return fare_answer(r.q)


@on('POST', '/api/fare/eta')
def fare_eta(r):
    res = fare_answer(r.json())
    res['Result']['EtaMinutes'] = max(1, round(res['Result']['DurationSeconds'] / 60))
    return res


@on('GET', '/api/suburb')
def suburbs(r):
    name = r.q.get('name', '').strip().lower()
    try:
        limit, ref = int(r.q.get('limit') or 30), int(r.q.get('addressDbId') or -1)
    except ValueError:
        raise Bad(400, {'Status': 'INVALID_REQUEST', 'message': 'Bad limit or addressDbId'})
    refs = [a for a in DATA['addresses'] if a[0] == ref]
    seen = {}
    for a in DATA['addresses']:
        if a[4].lower().startswith(name):
            seen.setdefault((a[4], a[5]), a)
    hits = sorted(seen.values(), key=lambda a: hav(refs[0][6:8], a[6:8]) if refs else a[4])
    return {'Status': 'OK', 'Result': [{'Name': a[4], 'Postcode': a[5], 'Latitude': float(a[6]), 'Longitude': float(a[7])}
                                       for a in hits[:max(0, limit)]]}


@on('GET', '/maps/v1/directions', auth=False)
def directions(r):
    if not r.q.get('key'):
        raise Bad(403, {'status': 'REQUEST_DENIED', 'polyline': []})
    try:
        a, b = (tuple(float(x) for x in r.q[k].split(',')) for k in ('origin', 'destination'))
        assert len(a) == len(b) == 2
    except (KeyError, ValueError, AssertionError):
        raise Bad(400, {'status': 'INVALID_REQUEST', 'polyline': []})
    pts, dist = route(a, b)
    secs = int(dist / (DATA['fare']['SpeedKmh'] / 3.6))
    return {'status': 'OK', 'distance_m': int(dist), 'duration_s': secs,
            'polyline': [{'lat': float(x), 'lng': float(y)} for x, y in pts],
            'routes': [{'overview_polyline': {'points': encode_polyline(pts)},
                        'legs': [{'distance': {'value': int(dist)}, 'duration': {'value': secs}}]}]}


@on('GET', '/api/MapAPI/GetMapDetails', auth=False)
def toilets(r):
    sw, ne = (num(r.q, 'swLat'), num(r.q, 'swLon')), (num(r.q, 'neLat'), num(r.q, 'neLon'))
    mid = ((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2)
    inside = [(i, t) for i, t in enumerate(DATA['toilets'], 1) if sw[0] <= t[1] <= ne[0] and sw[1] <= t[2] <= ne[1]]
    inside.sort(key=lambda it: hav(mid, it[1][1:]))
    return {'R': [{'ID': i, 'N': t[0], 'LA': float(t[1]), 'LO': float(t[2])} for i, t in inside]}


# ---- flights ----
HTML_FIELDS = [('flight', "td[@class='no']", '', ''), ('name', "td[@class='port']", '', ''),
               ('time', "td[@class='sched']", '^Sched\\s+(\\d\\d:\\d\\d)$', '$1'), ('status', "td[@class='status']", '', ''),
               ('logo', "td[@class='carrier']/img/@src", '^(/.*)$', '{host}$1'),
               ('airline', "td[@class='carrier']/img/@alt", '', ''), ('date', "td[@class='date']", '', '')]
JSON_FIELDS = [('flight', 'ident', '', ''), ('name', 'route[0]/city', '', ''),
               ('time', 'times[0]/scheduled', '^.*T(\\d\\d:\\d\\d).*$', '$1'), ('status', 'status', '', ''),
               ('logo', 'carrier/logo', '', ''), ('airline', 'carrier/name', '', ''),
               ('date', 'times[0]/scheduled', '^(\\d{4}-\\d\\d-\\d\\d)T.*$', '$1')]


@on('GET', '/api/drivers/flightsConfig')
def flights_config(r):
    res = []
    for a in DATA['airports']:
        e = {'Name': a['Name'], 'Code': a['Code'], 'Arrivals': [], 'Departures': []}
        for name, key, kind, method in a['Directions']:
            js = kind == 'json'
            e['Arrivals' if key.endswith('arr') else 'Departures'].append({
                'Name': name, 'Url': '%s/flights/%s/%s%s' % (r.host, a['Code'], key, '.json' if js else ''),
                'RequestMethod': method, 'RequestFields': [{'Name': 'date', 'Value': '$now', 'Format': 'yyyy-MM-dd'}],
                'RootXPath': 'data/flights' if js else "//table[@id='flights']/tr[@class='flight']",
                'ResponseFields': [{'Name': n, 'Value': v, 'Regexp': rx, 'ReplacementPattern': rp.replace('{host}', r.host)}
                                   for n, v, rx, rp in (JSON_FIELDS if js else HTML_FIELDS)]})
        res.append(e)
    return res


@on('GET|POST', '/flights/([A-Z]{3})/((?:dom|int)-(arr|dep))(\\.json)?', auth=False)
def flight_page(r, code, key, kind, js):
    if code not in [a['Code'] for a in DATA['airports']]:
        raise Bad(404, {'message': 'Unknown airport'})
    fields = r.form() if r.method == 'POST' else r.q
    now = local(utcnow())
    try:
        day = dt.date.fromisoformat(fields['date']) if fields.get('date') else now.date()
    except ValueError:
        raise Bad(400, {'message': 'date must be yyyy-MM-dd'})
    rows = []
    for _, _, no, port, hhmm, st in sorted((f for f in DATA['flights'] if f[0] == code and f[1] == key), key=lambda f: f[4]):
        when = dt.datetime.combine(day, dt.time.fromisoformat(hhmm), TZ)
        if st.startswith('Delayed'):
            when += dt.timedelta(minutes=int(st.split()[1]))
            st = 'Delayed %s' % when.strftime('%H:%M')
        if st != 'Cancelled' and when <= now:
            st = 'Landed' if kind == 'arr' else 'Departed'
        carrier = re.match('[A-Z]+', no).group()
        rows.append((no, port, hhmm, st, carrier, DATA['airlines'][carrier][0], day.isoformat()))
    if js:
        return {'data': {'airport': code, 'date': day.isoformat(), 'flights': [
            {'ident': no, 'carrier': {'code': c, 'name': al, 'logo': r.host + '/images/logos/%s.png' % c},
             'route': [{'city': port}], 'times': [{'scheduled': '%sT%s:00' % (d, hhmm)}], 'status': st}
            for no, port, hhmm, st, c, al, d in rows]}}
    e = html.escape
    trs = ''.join('<tr class="flight"><td class="no">%s</td><td class="port">%s</td><td class="sched">Sched %s</td>'
                  '<td class="status">%s</td><td class="carrier"><img src="/images/logos/%s.png" alt="%s"/></td>'
                  '<td class="date">%s</td></tr>\n' % tuple(e(x) for x in row) for row in rows)
    page = ('<html><head><title>%s %s</title></head><body><table id="flights">\n<tr class="head"><th>Flight</th><th>%s</th>'
            '<th>Time</th><th>Status</th><th>Airline</th><th>Date</th></tr>\n%s</table></body></html>\n'
            % (code, e(key), 'From' if kind == 'arr' else 'To', trs))
    return 200, page.encode(), 'text/html; charset=utf-8'


# ---- uploads (proof of age, proof of delivery) ----
def store_upload(part):
    if not part or not part[1]:
        raise Bad(400, {'Status': 'INVALID_REQUEST', 'message': 'fileToUpload is empty'})
    name = '%d.%s' % (len(UPLOADS) + 1, 'png' if part[0].endswith('png') else 'jpg')
    UPLOADS[name] = part
    return '/images/uploads/' + name


@on('POST', '/api/drivers/ProofOfAgeIdCheckFailure')
def id_check_failure(r):
    b = r.json()
    bk = find_booking(r.driver, b.get('dispatchSystemId'), b.get('dispatchBookingId'))
    reason = str(b.get('failureReason') or '').strip()
    if not reason:
        raise Bad(400, {'Status': 'INVALID_REQUEST', 'message': 'failureReason is required'})
    bk['out'].update(IdCheckStatus='FAILED', IdCheckFailureReason=reason, IdCheckOn=fmt(utcnow()))
    return {'Status': 'OK'}


@on('POST', '/api/drivers/ProofOfAgeIdCheckSuccess')
def id_check_success(r):
    p = r.multipart()
    t = lambda k: p[k][1].decode('utf-8', 'replace') if k in p else None
    bk = find_booking(r.driver, t('dispatchSystemId'), t('dispatchBookingId'))
    try:
        dob = dt.date.fromisoformat(t('dateOfBirth') or '')
    except ValueError:
        raise Bad(400, {'Status': 'INVALID_REQUEST', 'message': 'dateOfBirth must be yyyy-MM-dd'})
    today = local(utcnow()).date()
    if (today.year - dob.year - ((today.month, today.day) < (dob.month, dob.day))) < 18:
        raise Bad(400, {'Status': 'UNDERAGE', 'message': 'Recipient is under 18'})
    url = store_upload(p.get('fileToUpload'))
    bk['out'].update(IdCheckStatus='VERIFIED', IdDocumentType=t('idDocumentType') or '', DateOfBirth=dob.isoformat(),
                     SignatureUrl=r.host + url, IdCheckOn=fmt(utcnow()))
    return {'Status': 'OK', 'Url': r.host + url}


@on('POST', '/api/drivers/uploadDeliveryPhoto')
def upload_pod(r):
    p = r.multipart()
    t = lambda k: p[k][1].decode('utf-8', 'replace') if k in p else None
    bk = find_booking(r.driver, t('DispatchSystemId'), t('DispatchBookingId'))
    url = store_upload(p.get('fileToUpload'))
    bk['photos'].append(url)
    bk['out'].update(DeliveryLatitude=t('DeliveryLatitute'), DeliveryLongitude=t('DeliveryLongitute'), DeliveryUploadTime=t('UploadTime'))
    return {'Status': 'OK', 'Url': r.host + url, 'Count': len(bk['photos'])}


# ---- preferred-driver offers ----
def my_offer(r, key='booking_id', field='booking_id'):
    v = r.json().get(key)
    return next((o for o in OFFERS if o['Dc'] == r.driver['Dc'] and str(o[field]) == str(v)), None)


def move(r, frm, to):
    o = my_offer(r)
    if o is None:
        return {'status': 'C100'}
    st = offer_status(o)
    if st != frm:
        return {'status': {'MISSED': 'EXPIRED', 'CANCELED': 'C100', 'OFFERED': 'OFFERED'}.get(st, st)}
    o['status'] = to
    return {'status': 'OK', 'preferred_status': {'id': o['id'], 'preferred_status': to}}


@on('POST', '/api/driver/preferred-driver-status')
def pd_status(r):
    # An app link or a push names the booking by its number (dispatch_booking_id) or its booking_id.
    o = my_offer(r) or my_offer(r, field='dispatch_booking_id')
    if o is None:
        return {'status': 'C100'}
    return {'status': 'OK', 'preferred-driver-status': {'booking_id': o['booking_id'], 'preferred_status': offer_status(o)}}


def listing(r, key, statuses):
    mine = [o for o in OFFERS if o['Dc'] == r.driver['Dc'] and not o['hidden'] and offer_status(o) in statuses]
    mine.sort(key=lambda o: o['expiry'] if key == 'driver_offers' else o['req'])
    return {'status': 'OK', key: [offer_out(o, r.host) for o in mine], 'server_time_utc': fmt(utcnow())}


on('POST', '/api/driver/driver-offers')(lambda r: listing(r, 'driver_offers', ('OFFERED', 'MISSED', 'EXPIRED')))
on('POST', '/api/driver/driver-bookings')(lambda r: listing(r, 'driver_bookings', ('ACCEPTED', 'CANCELED')))
on('POST', '/api/driver/driver-accept')(lambda r: move(r, 'OFFERED', 'ACCEPTED'))
on('POST', '/api/driver/driver-reject')(lambda r: move(r, 'OFFERED', 'REJECTED'))
on('POST', '/api/driver/release-booking')(lambda r: move(r, 'ACCEPTED', 'RELEASED'))


@on('POST', '/api/driver/hide-booking')
def hide(r):
    o = my_offer(r, 'preferred_status_id', 'id')
    if o is None or o['hidden']:
        return {'status': 'C100'}
    if offer_status(o) in ('OFFERED', 'ACCEPTED'):
        return {'status': o['status']}
    o['hidden'] = True
    return {'status': 'OK'}


# Not an app endpoint: a test lets an offer's time run out now, as the clock does.
@on('POST', '/control/offers/([\\w-]+)/expire', auth=False)
def expire(r, bid):
    o = next((o for o in OFFERS if o['booking_id'] == bid), None)
    if o is None:
        raise Bad(404, {'message': 'No offer %s' % bid})
    o['expiry'] = min(o['expiry'], utcnow())
    return {'booking_id': bid, 'preferred_status': offer_status(o)}


# ---- images ----
@on('GET', '/images/(avatars|customers|logos|color)/([\\w-]+)\\.png', auth=False)
def image(r, kind, key):
    if kind == 'avatars':
        color = next((d['Color'] for d in DRIVERS.values() if str(d['Profile']['DriverId']) == key), None)
    elif kind == 'customers':
        color = next((o['customer_color'] for o in OFFERS if o['booking_id'] == key), None)
    elif kind == 'logos':
        color = DATA['airlines'].get(key, [None, None])[1]
    else:
        color = key if re.fullmatch('[0-9A-Fa-f]{6}', key) else None
    if not color:
        raise Bad(404, {'message': 'No such image'})
    return 200, png(color, 96 if kind == 'color' else 48, kind in ('avatars', 'customers')), 'image/png'


@on('GET', '/images/uploads/(\\w+\\.\\w+)', auth=False)
def upload(r, name):
    if name not in UPLOADS:
        raise Bad(404, {'message': 'No such image'})
    return 200, UPLOADS[name][1], UPLOADS[name][0]


# ---- HTTP plumbing ----
class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.serve('GET')

    def do_POST(self):
        self.serve('POST')

    def do_PUT(self):
        self.serve('PUT')

    def read_body(self):
        if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
            out = b''
            while True:
                n = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if not n:
                    self.rfile.readline()
                    return out
                out += self.rfile.read(n)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def json(self):
        try:
            v = json.loads(self.body or b'{}')
        except ValueError:
            raise Bad(400, {'message': 'Body is not JSON'})
        if not isinstance(v, dict):
            raise Bad(400, {'message': 'Body must be a JSON object'})
        return v

    def form(self):
        return {k: v[-1] for k, v in parse_qs(self.body.decode('utf-8', 'replace'), keep_blank_values=True).items()}

    def multipart(self):
        m = re.search(r'boundary=([^;]+)', self.headers.get('Content-Type', ''))
        if not m:
            raise Bad(400, {'message': 'Expected multipart/form-data'})
        parts = {}
        for chunk in self.body.split(b'--' + m.group(1).strip().strip('"').encode()):
            head, sep, val = chunk.partition(b'\r\n\r\n')
            name = re.search(rb'name="([^"]*)"', head)
            if sep and name:
                ctype = re.search(rb'Content-Type:\s*([^\r\n]+)', head, re.I)
                parts[name.group(1).decode()] = (ctype.group(1).decode() if ctype else 'text/plain',
                                                 val[:-2] if val.endswith(b'\r\n') else val)
        return parts

    def auth(self):
        a = self.headers.get('Authorization', '')
        if not a.startswith('Basic '):
            return None
        s = re.sub(r'\s', '', a[6:]).replace('-', '+').replace('_', '/')
        try:
            dc, _, pin = base64.b64decode(s + '=' * (-len(s) % 4), validate=True).decode().partition(':')
        except ValueError:
            return None
        d = DRIVERS.get(dc)
        return d if d and d['Pin'] == pin else None

    def serve(self, method):
        u = urlsplit(self.path)
        self.method, self.body = method, self.read_body()
        self.q = {k: v[-1] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        self.host = 'http://' + (self.headers.get('Host') or '127.0.0.1:%d' % self.server.server_port)
        res = (404, {'message': 'Not found'})
        try:
            for methods, rx, auth, f in ROUTES:
                m = rx.match(u.path)
                if not m:
                    continue
                if method not in methods:
                    res = (405, {'message': 'Method not allowed'})
                    continue
                with LOCK:
                    self.driver = self.auth()
                    if auth and self.driver is None:
                        raise Bad(401, {'message': 'Incorrect Driver Number or PIN'})
                    res = f(self, *m.groups())
                break
        except Bad as e:
            res = (e.code, e.obj)
        except Exception as e:
            self.log_error('%s failed: %r', u.path, e)
            res = (500, {'message': 'Server error'})
        if not (isinstance(res, tuple) and isinstance(res[0], int)):
            res = (200, res)
        code, obj = res[0], res[1]
        ctype = res[2] if len(res) > 2 else 'application/json; charset=utf-8'
        data = obj if isinstance(obj, bytes) else json.dumps(obj).encode()
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    srv = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    srv.daemon_threads = True
    print('listening on 127.0.0.1:%d' % srv.server_port, flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass
