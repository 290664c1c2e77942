// Stand-in for the company's SOAP web service (HTTP 8383), chat server (socket.io, 3000)
// and push server (TCP 9966 devices, 9999 senders). All data comes from data.json.
const http = require('http'), net = require('net'), fs = require('fs'), path = require('path');
const { Server } = require('socket.io');
const D = require('./data.json'), H = '127.0.0.1', P = (k, d) => +process.env[k] || d;
const tab = ([h, ...r]) => r.map(v => Object.fromEntries(h.map((k, i) => [k, v[i]])));
const IP = tab(D.IP), Org = tab(D.Org), Emp = tab(D.Emp), Apps = tab(D.ListItem);
const esc = s => String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
const E = { lt: '<', gt: '>', amp: '&', quot: '"', apos: "'" };
const un = s => s.replace(/&(lt|gt|amp|quot|apos);/g, (m, e) => E[e]);
const tag = (s, n) => (s.match(new RegExp('<' + n + '\\s*>([^<]*)<')) || [])[1];
const num = v => { if (!/^-?\d+$/.test(v)) throw Error('Invalid number: ' + v); return +v; };
const newer = (a, k, v) => a.filter(r => r[k] > num(v));
const max = (a, k) => Math.max(0, ...a.map(r => r[k]));
const xml = (n, o, b) => `<${n}>${Object.entries(o).map(([k, v]) =>
  `<${k}>${esc(typeof v == 'string' && v[0] == '/' ? b + v : v)}</${k}>`).join('')}</${n}>`;
const root = (code, msg, ret) => `<Root><Error><Code>${code}</Code><Message>${msg}</Message></Error>${ret}</Root>`;

const M = {
  UserValidateNoEncoding: p => p.psw && D.users[p.cid] === p.psw ? '登陆成功' : '-1',
  AppUpdateCheck: (p, b) => {
    const v = (tag(un(p.cmd || ''), 'AppVersion') || '').trim(), n = D.latest.versionCode > v;
    if (!/^\d+$/.test(v) || v < 1) return root(-101, '版本号无效', '');
    return root(0, '成功', `<Return><Result>${n}</Result>${n ? `<Url>${esc(b + D.latest.url)}</Url>` : ''}</Return>`);
  },
  GetAppList: (p, b) => {
    const ids = (tag(un(un(p.cmd || '')), 'InstalledApp') || '').split(',').map(s => s.trim());
    return root(0, '成功', `<Return>${Apps.filter(a => !ids.includes(a.AppID)).map(a => xml('ListItem', a, b)).join('')}</Return>`);
  },
  newCheckUpdate: p => {
    const o = newer(Org, 'DepVer', p.orgVer).length + newer(IP, 'Ver', p.ipVer).length, e = newer(Emp, 'Ver', p.empVer).length;
    return `<Root><Return><IPOrg>${o > 0}</IPOrg><Emp>${e > 0}</Emp><IPMaxVer>${max(IP, 'Ver')}</IPMaxVer><OrgMaxVer>${max(Org, 'DepVer')}</OrgMaxVer>`
      + `<EmpMaxVer>${max(Emp, 'Ver')}</EmpMaxVer><EmpCount>${e}</EmpCount><Total>${o + e}</Total></Return></Root>`;
  },
  updateOrgAndIp: (p, b) => `<Root>${newer(IP, 'Ver', p.IpVersion).map(x => xml('IP', x, b)).join('')
    }${newer(Org, 'DepVer', p.OrgVersion).map(x => xml('Org', x, b)).join('')}</Root>`,
  updateEmp: (p, b) => `<Root>${newer(Emp, 'Ver', p.version).sort((x, y) => x.Ver - y.Ver || x.CId.localeCompare(y.CId))
    .filter((x, i) => i >= num(p.start) - 1 && i < num(p.end)).map(x => xml('Emp', x, b)).join('')}</Root>`,
};

http.createServer((q, s) => {
  const b = 'http://' + q.headers.host, u = decodeURIComponent(q.url.split('?')[0]);
  if (q.method == 'POST') {
    let d = '';
    q.setEncoding('utf8');
    return q.on('data', c => d += c).on('end', () => {
      let code = 200, out;
      try {
        const body = d.split(/<(?:[\w.-]+:)?Body[^>]*>/)[1] || '', m = (body.match(/<(?:[\w.-]+:)?([\w.-]+)/) || [])[1], p = {};
        for (const [, k, v] of body.matchAll(/<(?:[\w.-]+:)?([\w.-]+)[^>]*>([^<]*)<\/(?:[\w.-]+:)?\1\s*>/g)) p[k] = un(v);
        if (!Object.hasOwn(M, m)) throw Error('Unknown method: ' + m);
        out = `<${m}Response xmlns="http://tempuri.org/"><${m}Result>${esc(M[m](p, b))}</${m}Result></${m}Response>`;
      } catch (e) {
        code = 500;
        out = `<soap:Fault><faultcode>soap:Server</faultcode><faultstring>${esc(e.message)}</faultstring></soap:Fault>`;
      }
      s.writeHead(code, { 'Content-Type': 'text/xml; charset=utf-8' }).end('<?xml version="1.0" encoding="utf-8"?>'
        + `<soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/"><soap:Body>${out}</soap:Body></soap:Envelope>`);
    });
  }
  const a = Apps.find(a => u == '/web/' + a.AppID);
  if (a) return s.writeHead(200, { 'Content-Type': 'text/html; charset=utf-8' })
    .end(`<!DOCTYPE html><html><head><meta charset="utf-8"><title>${a.AppName}</title></head><body><h1>${a.AppName}</h1></body></html>`);
  if (!u.startsWith('/files/')) return s.writeHead(404).end();
  fs.readFile(path.join(__dirname, 'files', path.basename(u)), (e, f) => e ? s.writeHead(404).end()
    : s.writeHead(200, { 'Content-Type': u.endsWith('.png') ? 'image/png' : 'application/vnd.android.package-archive' }).end(f));
}).listen(P('WS_PORT', 8383), H);

// Push: devices keyed by the hex of their 16 uuid bytes; a push is a frame of 2-byte length + UTF-8 text.
const dev = {};
const push = (uuid, msg) => {
  const c = uuid && dev[String(uuid).replace(/-/g, '').toLowerCase()], m = Buffer.from(msg);
  return c ? (c.write(Buffer.concat([Buffer.from([m.length >> 8, m.length & 255]), m])), 1) : 0;
};
net.createServer(c => {
  let b = Buffer.alloc(0), k;
  c.on('error', () => {}).on('close', () => dev[k] == c && delete dev[k]).on('data', d => {
    if (k) return;
    b = Buffer.concat([b, d]);
    if (b.length >= 16) dev[k = b.subarray(0, 16).toString('hex')] = c;
  });
}).listen(P('DEVICE_PORT', 9966), H);
net.createServer(c => {
  let b = Buffer.alloc(0);
  c.on('error', () => {}).on('data', d => {
    b = Buffer.concat([b, d]);
    const n = b.length >= 18 && 18 + b.readUInt16BE(16);
    if (n && b.length >= n && !c.writableEnded) c.end(Buffer.from([push(b.subarray(0, 16).toString('hex'), b.subarray(18, n))]));
  });
}).listen(P('PUSH_PORT', 9999), H);

// Chat
const tok = {}, pushOn = {}, on = {}, kept = {};
const send = m => {
  if (on[m.toID]) return on[m.toID].emit('message_received', m);
  (kept[m.toID] ||= []).push(m);
  if (pushOn[m.toID]) push(tok[m.toID], m.fromName + ': ' + m.message);
};
const cs = http.createServer();
new Server(cs).on('connection', c => {
  const h = (e, f) => c.on(e, (a, cb) => {
    try { f(typeof a == 'string' ? JSON.parse(a) : a || {}); } catch (x) { console.error(e, x.message); }
    if (typeof cb == 'function') cb();
  });
  h('androidDevice_Register', d => { tok[d.id] = d.deviceToken; pushOn[d.id] = true; });
  h('user_register', d => {
    const o = on[d.id], m = [...kept[d.id] || []];
    if (o && o != c) o.emit('user_logout', '您的叮咚已在另一台设备上线');
    on[c.uid = d.id] = c;
    if (m.length) c.emit('unread_messages', m, () => kept[d.id] = kept[d.id].filter(x => !m.includes(x)));
  });
  h('message_sent', send);
  h('groupmessages_sent', ({ to, ...g }) => to.forEach(t => send({ ...g, toID: t.toID, toName: t.toName })));
  h('user_unsetDingdongPush', d => pushOn[d.id] = false);
  c.on('disconnect', () => on[c.uid] == c && delete on[c.uid]);
});
cs.listen(P('CHAT_PORT', 3000), H);
