#!/usr/bin/env python3
"""Writes the game's maps and their tables: src/main/assets/maps/1.map .. 20.map (1-18 story maps, 19 the
tunnel mini-game, 20 the paratrooper mini-game), the map pictures src/main/assets/pngs/m0..m2.png and
src/main/java/MapInfo.java.  Run from the project root:  python3 tools/gen_maps.py

The format is the one Map.StartLoad and its Init* readers parse: big-endian, every offset an index into
Map.Data.  World y points up, the camera path runs up the map (x 0), disp = distance along a path in px.
Relative paths (air units, path bonuses) are given in a 240 x 320 frame centred on the camera.
"""
import os, struct, zlib

F = 16384                                                   # Global.fOne
UNIT_SIZE = [22, 22, 22, 22, 22, 17, 22, 22, 22, 22, 22, 18, 17, 21, 17, 18, 23]   # Map.UnitSizeMap
THING_SIZE = [18, 18, 17, 9, 15, 4] + [11] * 9                                    # Map.ThingSizeMap
SHAPE_SIZE = {'p': 8, 'r': 6, 's': 8, 'e': 9}             # picture, filled rect, sub-pile, raised sub-pile
CMD_SIZE = [3, 2, 3, 4, 2, 3, 3, 4, 2, 5, 3, 2, 2, 2, 2, 2, 3]
CMD_ARGS = ['H', '', 'i', 'ii', '', 'H', 'H', 'BH', '', 'Hii', 'H', '', '', '', '', '', 'B']
CAR_SIZE = [3, 3, 11, 10]
UNIT_SCORE = [2000, 4000, 5000, 5000, 7000, 8000, 4000, 5000, 1000, 2000, 6000, 7000, 8000, 5000, 0, 2000, 3000]
THING_SCORE = [7000, 8000, 5000, 2000, 5000, 0, 1000, 500, 300, 1000, 500, 300, 1000, 500, 300]
(BATISKAF, DASSBOAT, SHIP, MORTAR_TANK, ROCKET_TANK, MECH, MESSER, SWEEP, BIPLANE, BIPLANE_KAM, TWIN_BOOM,
 GREEN_ALIEN, RED_ALIEN, QUAD_MINE, TRI_MINE, DIRIGIBLE, TRUCK) = range(17)
ROCKET_DEF, VULCAN_DEF, MORTAR_DEF, SUNKEN_DEF, LASER, RADAR = range(6)
WINTER_B, DESERT_B, TECH_B = 6, 9, 12                       # + 0..2
SCORE1, SCORE2, SCORE3, WEAPON, GOD, FAST, ARMOR1, ARMOR2, ARMOR3, LIFE, HEALTH1, HEALTH2, HEALTH3, ULTIMATE = range(1, 15)
FLOAT = 50                                                  # unit drops: float with the camera
HEAD, EMPTY, TANK_CAR, TURRET_CAR = range(4)
CAM_SPEED = 1.5                                             # Script.Camera_fDefSpeed, px per tick
# Map pictures /pngs/mN.png: (w, h, colour, is shadow, mask rects)
PICS = [(6, 6, (255, 224, 64), False, []),                   # 0 lamp (lights, fans: shown through shape extras)
        (40, 20, (60, 66, 76), True, []),                    # 1 cloud shadow, painted through the shadow mask
        (20, 20, (46, 125, 50), False, [(0, 20, 0, 20)])]    # 2 tree crown, keeps shadows off itself
THEMES = {'winter': (0xE4ECF0, 0xD6E0E6, 0x8A9096, 0x9AA8B4),
          'desert': (0xE0C080, 0xD4B070, 0x9A8560, 0xC8A060),
          'tech': (0x545A62, 0x4A5058, 0x30343A, 0x6A7580)}   # ground, ground 2, road, raised


def fx(v):
    return int(round(v * F))


class Obj:
    def __init__(self, **kw):
        self.__dict__.update(kw)


def put(b, fmt, *v):
    """Appends big-endian values: struct codes, C = two 20-bit coordinates in 5 bytes, D = 3 bytes."""
    v = iter(v)
    for f in fmt:
        if f == 'C':
            x, y = next(v), next(v)
            assert -(1 << 19) <= x < (1 << 19) and -(1 << 19) <= y < (1 << 19)
            b += ((x & 0xFFFFF) << 20 | y & 0xFFFFF).to_bytes(5, 'big')
        else:
            b += next(v).to_bytes(3, 'big') if f == 'D' else struct.pack('>' + f, next(v))


class MapB:
    def __init__(self, mode, a, b, theme, length):
        self.mode, self.a, self.b, self.theme, self.len = mode, a, b, THEMES[theme], length
        self.water, self.holes, self.piles, self.obst, self.alerts, self.layers = [], [], [], [], [], [[], [], []]
        self.abs, self.rel, self.rel_memo, self.units = [], [], {}, {1: [], 2: [], 3: []}
        self.goal, self.trains, self.things, self.bonuses = [], [], {1: [], 2: []}, []
        self.boss, self.tunnel, self.boost, self.alert_dist, self.bomber = 0, None, 0, 200, 0
        self.cam = self.path([(0, 0), (0, length)])         # the first absolute path is the camera's

    # ---- shapes: ('r', x0, x1, y0, y1, rgb), ('p', pic, x, y, transform, extra), ('s', pile, x, y,
    # transform) a sub-pile in its own coordinates, ('e', pile, z, cx, cy) a raised sub-pile
    def pile(self, shapes):
        self.piles.append(Obj(shapes=shapes))
        return self.piles[-1]

    def rect(self, layer, x0, x1, y0, y1, rgb):
        self.layers[layer - 1].append(('r', x0, x1, y0, y1, rgb))

    def pic(self, layer, pic, x, y, extra=None, tr=0):
        self.layers[layer - 1].append(('p', pic, x, y, tr, extra))

    def tree(self, x, y):
        self.pic(2, 2, x, y)

    def cloud(self, x, y):
        self.rect(3, x, x + 50, y, y + 24, 0xF4F6F8)
        self.pic(2, 1, x + 30, y - 40)

    def elevated(self, shapes, z, cx, cy):
        self.layers[0].append(('e', self.pile(shapes), z, cx, cy))
        return self.layers[0][-1]

    def road(self, x0, x1, y0, y1):
        self.rect(1, x0, x1, y0, y1, self.theme[2])

    def houses(self, x, y, n, step=(40, 0)):
        mod = self.pile([('r', 0, 24, 0, 20, 0xA05A3C), ('r', 4, 20, 20, 28, 0x6E3B28)])
        for i in range(n):
            self.layers[0].append(('s', mod, x + i * step[0], y + i * step[1], i % 8))

    def ground(self):
        """Layer-1 stripes 100 px high over the whole map, minus the water rects and holes."""
        out = []
        assert all(w[2] % 100 == 0 and w[3] % 100 == 0 for w in self.water + self.holes)
        for y in range(-400, self.len + 400, 100):
            x = -500
            for c0, c1 in sorted((w[0], w[1]) for w in self.water + self.holes if w[2] < y + 100 and w[3] > y) + [(500, 500)]:
                if c0 > x:
                    out.append(('r', x, c0, y, y + 100, self.theme[(y // 100) % 2]))
                x = max(x, c1)
        return out

    # ---- camera path commands (id, args) at a camera displacement
    def at(self, d, cmd, *args):
        self.cam.cmds.append((d, cmd, args))

    def loop(self, d, length, req=0, pre=()):
        for c in pre:
            self.at(d, *c)
        self.at(d, 0, req)
        self.at(d + length, 1)

    def cut(self, d, cid, length=200):
        self.loop(d, length, pre=[(16, cid)])

    # ---- paths, units, trains, things, bonuses
    def path(self, pts, rel=False, origin=None, marks=()):
        disp, d = [], 0.0
        for i, (x, y) in enumerate(pts):
            d += ((x - pts[i - 1][0]) ** 2 + (y - pts[i - 1][1]) ** 2) ** 0.5 if i else 0
            disp.append((int(round(d)), x, y))
        p = Obj(pts=disp, rel=rel, origin=origin, cmds=[(d, 2, (fx(v),)) for d, v in marks], refs=[])
        (self.rel if rel else self.abs).append(p)
        return p

    def relpath(self, kind, x=0):
        if (kind, x) not in self.rel_memo:
            t = 220
            pts = {'down': [(x, t), (x, -t)], 'diag': [(x, t), (-x, -t)], 'dive': [(x, t), (0, -60), (-x, -t)],
                   'swoop': [(x, t), (x // 3, 40), (-x // 3, -80), (x, -t)], 'cross': [(-190, x), (190, x)],
                   'zig': [(x, t), (-x, 110), (x, 0), (-x, -110), (x, -t)], 'hover': [(x, t), (x, 60), (x, -t)]}[kind]
            marks = [(150, 0.4), (190, 2.5)] if kind == 'hover' else ()       # slows down near the top
            self.rel_memo[(kind, x)] = self.path(pts, True, marks=marks)
        return self.rel_memo[(kind, x)]

    def unit(self, group, t, path, static=False, hp=None, bonus=0, goal=False):
        u = Obj(t=t, path=path, static=static, hp=hp, bonus=bonus)
        self.units[group].append(u)
        if goal:
            self.goal.append(u)
        return u

    def air(self, d, t, kind, x=0, n=1, gap=30, bonus=0, hp=None):
        """n air units following one another on a camera-relative path; the last drops the bonus."""
        us = [self.unit(3, t, self.relpath(kind, x), hp=hp, bonus=bonus * (i == n - 1)) for i in range(n)]
        for i, u in enumerate(us):
            self.at(d + i * gap, 5, u)
        return us

    def convoy(self, d, t, pts, n=1, gap=30, group=2, origin=None, bonus=0, goal=False, marks=()):
        p = self.path(pts, origin=origin, marks=marks)
        p.refs = [self.unit(group, t, p, bonus=bonus * (i == n - 1), goal=goal) for i in range(n)]
        for i, u in enumerate(p.refs):
            self.at(d + i * gap, 5, u)
        return p.refs

    def parked(self, t, x, y, face=(0, 1)):
        return self.unit(2, t, self.path([(x, y), (x + face[0], y + face[1])]), static=True)

    def train(self, d, pts, cars):
        self.trains.append(Obj(path=self.path(pts), cars=cars))
        self.at(d, 6, self.trains[-1])

    def thing(self, t, x, y, group=1, bias=None, b=0):
        self.things[group].append(Obj(t=t, x=x, y=y, bias=bias, b=b))

    def laser(self, y0, y1, side):
        """A wall at the view's side (-1 left, 1 right) with a laser gliding along it; the laser
        starts once its hull is inside the view and fires across it (rotation 3 = +x, 1 = -x)."""
        self.rect(1, min(side * 100, side * 130), max(side * 100, side * 130), min(y0, y1) - 50, max(y0, y1) + 50, 0x5E5A50)
        self.things[1].append(Obj(t=LASER, path=self.path([(side * 104, y0), (side * 104, y1)]), dir=2 - side))

    def bonus(self, t, x, y):
        self.bonuses.append((t, x, y))

    def path_bonus(self, d, t, kind, x=0):
        self.at(d, 7, t, self.relpath(kind, x))

    def towers(self, *xy):
        """Masts the hero must fly round (obstacle rects with alerts), 40 x 40 px."""
        for x, y in xy:
            self.obstacle(x - 20, x + 20, y, y + 40)

    def obstacle(self, x0, x1, y0, y1, bias=None, show=True):
        self.obst.append(Obj(r=(x0, x1, y0, y1), bias=bias))
        self.alerts.append(self.obst[-1])
        if show:
            self.rect(2, x0, x1, y0, y1, 0x7A5C48)

    # ---- layout (Data offsets) and bytes, in the order Map.StartLoad reads them
    def build(self):
        self.layers[0] = self.ground() + self.layers[0]
        lay = [self.pile(s) for s in self.layers]
        o, self.extras = 4 * len(self.water), []
        for p in self.piles:
            p.off, o = o, o + 1
            for s in p.shapes:
                if s[0] == 'p' and s[5] is not None:
                    self.extras.append((s[5], o))
                o += SHAPE_SIZE[s[0]]
        hdr = [4 * len(self.water), o, o + 2 * len(self.extras)]
        pb, self.bias, seen = hdr[2], {}, []

        def walk(p):                                # Map.CalcPerspectiveBiases: a bias pair per raised pile
            for s in p.shapes:
                if s[0] == 'e':
                    self.bias.setdefault(id(s), pb + 2 + 2 * len(seen))
                    seen.append(s)
                if s[0] in 'es':
                    walk(s[1])
        for p in lay:
            walk(p)
        o = pb + 2 + 2 * len(seen)
        hdr.append(o)
        for ob in self.obst:
            ob.off, o = o, o + 5
        hdr += [o, o + len(self.alerts)]
        o = hdr[-1]
        if self.tunnel:
            self.tunnel.offs = []
            for z, verts in self.tunnel.sides:
                self.tunnel.offs.append(o)
                o += 1 + 2 * len(verts)
            self.tunnel.offs.append(o)
            o += 2 * self.tunnel.meteors
        hdr.append(o)
        for p in self.abs + self.rel:
            if p is (self.rel or [None])[0]:
                hdr.append(o)
            p.off = o
            p.cmds.sort(key=lambda c: c[0])
            p.cmd_end = o + 4 + 3 * len(p.pts) + sum(CMD_SIZE[c[1]] for c in p.cmds)
            o = p.cmd_end + len(p.refs)
        if not self.rel:
            hdr.append(o)
        for g in (1, 2, 3):
            hdr.append(o)
            for u in self.units[g]:
                u.off, o = o, o + UNIT_SIZE[u.t]
        hdr += [o, o + len(self.goal)]
        o = hdr[-1]
        for tr in self.trains:
            tr.off, o = o, o + 7 + sum(CAR_SIZE[c] for c in tr.cars)
            tr.end = o
        for g in (1, 2):
            hdr.append(o)
            o += sum(THING_SIZE[t.t] for t in self.things[g])
        hdr.append(o)
        assert o <= 16557 and len(hdr) == 16, (o, len(hdr))
        return self.emit(hdr, lay)

    def emit(self, hdr, lay):
        b = bytearray()
        bias = lambda e: self.bias[id(e)] if e else 0
        put(b, 'BB' + 'B' * (self.mode == 0) + 'H' * 16, self.mode, self.a, *([self.b] * (self.mode == 0)), *hdr)
        for w in self.water:
            put(b, 'CC', *w)
        put(b, 'HHH', *(p.off for p in lay))
        for p in self.piles:
            put(b, 'H', len(p.shapes))
            for s in p.shapes:
                if s[0] == 'r':
                    put(b, 'BCCD', 1, *s[1:])
                elif s[0] == 'p':
                    put(b, 'BHC', (8 if s[5] is not None else 0) | s[4] << 4, s[1], s[2], s[3])
                elif s[0] == 's':
                    put(b, 'BHC', 3 | s[4] << 4, s[1].off, s[2], s[3])
                else:
                    put(b, 'BHhC', 4, s[1].off, s[2], s[3], s[4])
        for t, off in self.extras:
            put(b, 'BH', t, off)
        for ob in self.obst:
            put(b, 'CCH', *ob.r, bias(ob.bias))
        put(b, 'H' * (len(self.alerts) + 1), *(ob.off for ob in self.alerts), self.alert_dist)
        if self.tunnel:
            put(b, 'hiHHHHHH', self.tunnel.bgz, self.tunnel.fspeed, *self.tunnel.offs[1:])
            for z, verts in self.tunnel.sides:
                put(b, 'h' + 'C' * len(verts), z, *(v for xy in verts for v in xy))
        for p in self.abs + self.rel:
            put(b, 'HHHH', len(p.pts), bias(p.origin), p.cmd_end, len(p.refs))
            for pt in p.pts:
                put(b, 'DC', *pt)
            for d, c, a in p.cmds:
                put(b, 'BD' + CMD_ARGS[c], c, d, *(v if isinstance(v, int) else v.off for v in a))
            put(b, 'H' * len(p.refs), *(u.off for u in p.refs))
        put(b, 'iHD', self.boost, 50, 0)                    # lap boost, BoostDuration, start displacement
        for u in self.all_units():
            put(b, 'BH', u.t | 0x20 * u.static | 0x40 * bool(u.hp) | 0x80 * bool(u.bonus), u.path.off)
            put(b, 'H' * bool(u.hp) + 'B' * bool(u.bonus), *([u.hp] if u.hp else []), *([u.bonus] if u.bonus else []))
        put(b, 'H' * len(self.goal), *(u.off for u in self.goal))
        for tr in self.trains:
            put(b, 'HH' + 'B' * len(tr.cars), tr.end, tr.path.off, *tr.cars)
        put(b, 'B', self.boss)
        for t in self.things[1] + self.things[2]:
            if t.t == LASER:
                put(b, 'BHB', t.t, t.path.off, t.dir)
            else:
                put(b, 'BCH' + 'B' * (t.t != RADAR), t.t, t.x, t.y, bias(t.bias), *([t.b] * (t.t != RADAR)))
        put(b, 'B', len(self.bonuses))
        for bo in self.bonuses:
            put(b, 'BC', *bo)
        return bytes(b)

    # ---- facts for MapInfo
    def all_units(self):
        return self.units[1] + self.units[2] + self.units[3]

    def base_score(self):
        """Rough score of a clean run: kills, the kills loops ask for, bosses."""
        unit = lambda t: 1500 if self.mode == 1 else UNIT_SCORE[t]      # paratrooper: all fly as biplanes
        s = sum(unit(u.t) for u in self.all_units()) + sum(THING_SCORE[t.t] for t in self.things[1] + self.things[2])
        s += sum(2000 * t.cars.count(TANK_CAR) + 2400 * t.cars.count(TURRET_CAR) for t in self.trains)
        s += sum(a[0] * unit(TRUCK) for d, c, a in self.cam.cmds if c == 0)
        return s + {2: 250000, 4: 250000}.get(self.boss, 0) + self.bomber

    def weak(self):
        return (any(u.t != TRI_MINE for u in self.all_units()) or self.trains
                or any(t.t <= LASER for t in self.things[1] + self.things[2]))


# ------------------------------------------------------------------------------------------- maps
# A loop holds the camera (cut scenes, refuelling, boss fights, kill quotas). On each lap the
# camera jumps back and ground units and things are reset, so a loop lies in a stretch holding only
# ground stripes (or repeating scenery) and starts after every ground unit and train before it is gone.

def map1():                                    # winter airfield: intro, biplanes, convoys
    m = MapB(0, 0, 2, 'winter', 2800)
    m.cut(0, 1)                                # VillainGreet
    m.rect(1, -95, -35, 500, 1060, 0x6A7078)   # runway with its eight lights
    for i in range(8):
        m.pic(1, 0, -98, 520 + 70 * i, extra=i)
        m.pic(1, 0, -38, 520 + 70 * i, extra=i)
    m.rect(1, 0, 36, 760, 810, 0x7C8690)       # tower and its four lights
    for i in range(4): m.pic(1, 0, 4 + 8 * i, 812, extra=8 + i)
    for y in (620, 720): m.parked(BIPLANE, -65, y)
    for x in (30, 60): m.parked(TRUCK, x, 920, (1, 0))
    m.thing(RADAR, 70, 700)
    for t, x, y, b in [(0, 85, 560, 0), (1, -80, 1150, HEALTH1), (2, 90, 1250, SCORE2)]:
        m.thing(WINTER_B + t, x, y, b=b)
    m.houses(-110, 1350, 4)
    m.air(300, BIPLANE, 'swoop', -70, 3)
    m.air(520, BIPLANE, 'swoop', 70, 3, bonus=FLOAT + WEAPON)
    m.air(760, BIPLANE_KAM, 'dive', 80, 2)
    m.road(-500, 500, 1485, 1515)
    m.convoy(1300, TRUCK, [(-200, 1500), (200, 1500)], 4, bonus=WEAPON)
    m.air(1650, BIPLANE, 'zig', 60, 4)
    m.air(1900, BIPLANE_KAM, 'dive', -80, 3)
    m.road(45, 75, 2000, 2700)
    m.convoy(1850, TRUCK, [(60, 2700), (60, 2000)], 3, marks=[(200, 2.5)])
    m.air(2250, BIPLANE, 'diag', 90, 3)
    m.path_bonus(2100, FAST, 'diag', -90)
    for t, x, y in [(SCORE1, 0, 1200), (SCORE2, -40, 1800), (HEALTH1, 30, 2200), (SCORE1, -20, 2500)]:
        m.bonus(t, x, y)
    for x, y in [(-100, 800), (100, 1080), (-90, 1680), (95, 2100), (-105, 2450)]: m.tree(x, y)
    m.cloud(-60, 1200)
    m.cloud(40, 2300)
    m.towers((85, 1600), (-80, 2350))
    return m


def map2():                                    # winter sea: boats, a ship and its escort as goal units
    m = MapB(0, 0, 2, 'winter', 2800)
    m.water = [(-500, 500, 400, 2300)]
    m.convoy(250, BATISKAF, [(-200, 700), (200, 760)], 3, group=1)
    m.convoy(500, DASSBOAT, [(200, 1050), (-200, 950)], 2, group=1, goal=True, bonus=ARMOR1)
    m.convoy(900, SHIP, [(-40, 1700), (-40, 1200)], 1, group=1, goal=True)[0].hp = 300
    m.convoy(1300, BATISKAF, [(80, 1900), (80, 1300)], 3, group=1, marks=[(300, 2)])
    m.convoy(1500, DASSBOAT, [(-200, 1800), (200, 1850)], 3, group=1)
    for x, y in [(-60, 900), (70, 1350), (-80, 1650), (40, 2050)]: m.thing(SUNKEN_DEF, x, y)
    m.air(600, MESSER, 'hover', -60, 2)
    m.air(1100, MESSER, 'hover', 60, 2)
    m.air(1700, MESSER, 'down', 0, 3, bonus=FLOAT + HEALTH2)
    m.air(2000, BIPLANE, 'swoop', -70, 3)
    m.air(2350, BIPLANE_KAM, 'dive', 60, 3)
    m.thing(WINTER_B, -90, 2450)
    m.thing(WINTER_B + 1, 85, 2550)
    for t, x, y in [(SCORE1, 0, 800), (ARMOR1, 40, 1400), (SCORE3, -30, 2000), (HEALTH1, 0, 2500)]:
        m.bonus(t, x, y)
    m.cloud(-80, 1200)
    m.cloud(30, 1900)
    m.towers((-90, 1150), (90, 1950))
    return m


def map3():                                    # winter front: tanks, defenses, a train, the tanker tutorial
    m = MapB(0, 1, 3, 'winter', 3000)
    m.road(-40, -10, -400, 3400)
    m.convoy(150, MORTAR_TANK, [(-25, 900), (-25, 300)], 2)
    m.convoy(400, ROCKET_TANK, [(-200, 800), (200, 800)], 2, bonus=HEALTH1)
    m.thing(ROCKET_DEF, 70, 600)
    m.thing(VULCAN_DEF, -80, 1000, b=ARMOR1)
    m.air(500, MESSER, 'down', 60, 2)
    m.rect(1, -500, 500, 980, 1000, 0x5A4A3A)
    m.train(600, [(-300, 990), (450, 990)], [HEAD, TANK_CAR, EMPTY, TURRET_CAR])
    m.at(1300, 8)                                          # tanker wing fly-over
    m.at(1400, 9, 100, fx(0.5), fx(0.05))                  # tanker tail: fuel 100, refuel, defuel
    m.cut(1400, 2)                                         # TankerTutorial
    m.loop(1600, 200)                                      # held until the tank is full and the tail leaves
    m.convoy(1850, MORTAR_TANK, [(-25, 2500), (-25, 2000)], 3)
    m.convoy(2100, ROCKET_TANK, [(200, 2500), (-200, 2500)], 2)
    m.air(2000, BIPLANE, 'swoop', 70, 3)
    m.thing(ROCKET_DEF, 80, 2300)
    m.thing(VULCAN_DEF, -90, 2650)
    m.thing(WINTER_B + 2, 60, 2800)
    m.houses(20, 2850, 3)
    for t, x, y in [(WEAPON, 0, 700), (SCORE2, 30, 1100), (HEALTH2, -30, 2200), (SCORE1, 0, 2700)]:
        m.bonus(t, x, y)
    for x, y in [(100, 400), (-110, 2300), (110, 2600)]: m.tree(x, y)
    m.towers((60, 850), (-70, 2400))
    return m


def map4():                                    # paratrooper: the bomber fights off biplanes
    m = MapB(1, 30, 0, 'winter', 2600)
    m.cut(0, 8)                                # VillainParatrooper
    m.air(250, BIPLANE, 'swoop', -80, 3)
    m.air(420, BIPLANE_KAM, 'dive', 70, 3)
    m.air(600, MESSER, 'diag', 90, 3)          # every unit flies as a biplane here (Map.InitUnits)
    m.loop(900, 400, 10)                       # kill 10 to fly on
    m.air(900, BIPLANE, 'zig', 60, 4, gap=40)
    m.air(1100, BIPLANE_KAM, 'dive', -70, 3)
    m.air(1400, BIPLANE, 'swoop', 80, 4)
    m.air(1650, TWIN_BOOM, 'diag', -90, 3)
    m.air(1900, BIPLANE_KAM, 'dive', 40, 4, gap=25)
    m.air(2150, BIPLANE, 'zig', -60, 4)
    for x, y in [(-60, 500), (20, 1700), (-90, 2200)]: m.cloud(x, y)
    return m


def map5():                                    # desert minefield: mines, mechs, a dirigible
    m = MapB(0, 1, 3, 'desert', 2800)
    m.road(-15, 15, -400, 3200)
    m.cut(200, 11)                              # VillainMines
    m.air(450, QUAD_MINE, 'down', -50, 2, gap=60)
    m.air(600, TRI_MINE, 'down', 60)
    m.convoy(450, MECH, [(-60, 1300), (-60, 700)], 2, gap=60)
    m.air(900, QUAD_MINE, 'zig', 70, 3, gap=50)
    m.air(1000, TRI_MINE, 'down', -40)
    m.air(1150, DIRIGIBLE, 'cross', 120, bonus=FLOAT + WEAPON)
    m.convoy(1300, MECH, [(70, 1900), (70, 1400)], 2, gap=80, bonus=HEALTH1)
    m.road(-500, 500, 1885, 1915)
    m.convoy(1550, TRUCK, [(-200, 1900), (200, 1900)], 4)
    m.air(1800, QUAD_MINE, 'down', 0, 3, gap=40)
    m.air(2100, DIRIGIBLE, 'cross', 60)
    m.air(2300, TRI_MINE, 'diag', 80, 2, gap=60)
    for i, (x, y) in enumerate([(90, 800), (-90, 1350), (95, 2500)]): m.thing(DESERT_B + i, x, y)
    m.rect(1, 60, 66, 2200, 2260, 0x7A6A50)    # desert lamp post and its light
    m.pic(1, 0, 60, 2262, extra=12)
    for i in range(4):                          # a fan: four blades shown in turn
        m.pic(1, 0, -80 + (i in (1, 2)) * 8, 2400 + (i >= 2) * 8, extra=13 + i)
    for t, x, y in [(SCORE1, 0, 700), (ARMOR2, 30, 1200), (SCORE3, -40, 2000), (HEALTH1, 0, 2600)]:
        m.bonus(t, x, y)
    m.cloud(-30, 1600)
    m.towers((50, 1700), (-50, 2250))
    return m


def map6():                                    # desert fort: defenses, a raised plateau with guns, lasers
    m = MapB(0, 1, 3, 'desert', 3000)
    m.cut(300, 12)                              # VillainDefenses
    plat = m.elevated([('r', -110, 20, 900, 1250, m.theme[3]), ('r', -110, -60, 1200, 1250, 0x7A5C48)],
                      40, -45, 1075)
    m.thing(ROCKET_DEF, -70, 1000, bias=plat, b=WEAPON)
    m.thing(MORTAR_DEF, -20, 1150, bias=plat)
    m.obstacle(-110, -60, 1200, 1250, bias=plat, show=False)   # the plateau's tower (drawn in it)
    for t, x, y in [(VULCAN_DEF, 80, 800), (MORTAR_DEF, -80, 1600), (ROCKET_DEF, 70, 1900)]: m.thing(t, x, y)
    m.laser(2050, 2350, -1)
    m.laser(2750, 2550, 1)
    m.air(550, SWEEP, 'diag', 80, 3)
    m.air(800, TWIN_BOOM, 'hover', -50)
    m.convoy(1300, MORTAR_TANK, [(200, 1700), (-200, 1700)], 3)
    m.air(1500, SWEEP, 'swoop', -70, 3, bonus=FLOAT + FAST)
    m.air(2100, TWIN_BOOM, 'hover', 40, 2, gap=60)
    m.obstacle(30, 90, 1450, 1490)
    m.obstacle(-90, -30, 2150, 2190)
    m.thing(DESERT_B, 90, 1100)
    m.thing(DESERT_B + 2, -85, 2700)
    for t, x, y in [(SCORE2, 0, 800), (ARMOR1, -30, 1400), (GOD, 0, 2000), (SCORE1, 40, 2600)]: m.bonus(t, x, y)
    return m


def bombing_loop(m, d, kinds, req=50):
    """A bombing round: convoys cross the loop area until `req` units are destroyed. The roads lie
    below the view when the camera jumps back (and are drawn once more a lap ahead), so the reset
    convoys vanish unseen."""
    m.loop(d, 400, req)
    for i, t in enumerate(kinds):
        y, x = d + 80 + 40 * i, 200 - 400 * (i % 2)
        m.road(-500, 500, y - 12, y + 12)
        m.road(-500, 500, y + 388, y + 412)
        m.convoy(d, t, [(-x, y), (x, y)], 6, gap=30)


def map7():                                    # bombing: the bomber carries the hero over a desert base
    m = MapB(2, 140, 0, 'desert', 4300)
    m.cut(0, 7)                                # VillainBombing (with the bombing tutorial)
    bombing_loop(m, 600, [TRUCK, MORTAR_TANK, TRUCK])
    for i in range(6): m.parked(TRUCK, -90 + 35 * i, 1400, (1, 0))
    m.rect(1, -500, 500, 1480, 1500, 0x5A4A3A)
    m.train(1100, [(-300, 1490), (450, 1490)], [HEAD, TANK_CAR, TANK_CAR, TURRET_CAR, TURRET_CAR])
    bombing_loop(m, 2000, [ROCKET_TANK, TRUCK, MORTAR_TANK])
    for x, y in [(-70, 2750), (60, 2850), (-20, 2700)]: m.thing(MORTAR_DEF, x, y)
    m.thing(DESERT_B, 90, 2650)
    m.thing(DESERT_B + 1, -90, 2800)
    m.water = [(-500, 500, 2900, 3300)]
    for x, y in [(-60, 3150), (50, 3250)]: m.thing(SUNKEN_DEF, x, y)
    m.convoy(2700, DASSBOAT, [(-200, 3100), (200, 3100)], 4, group=1)
    bombing_loop(m, 3600, [TRUCK, ROCKET_TANK, TRUCK])
    return m


def map8():                                    # desert convoy: VIP trucks, a train, refuelling
    m = MapB(0, 2, 4, 'desert', 3000)
    m.cut(0, 5)                                 # VillainTanker
    m.road(-500, 500, 685, 715)
    m.convoy(500, TRUCK, [(-200, 700), (200, 700)], 3, goal=True, bonus=SCORE3)
    m.air(350, SWEEP, 'swoop', 70, 3)
    m.air(650, DIRIGIBLE, 'cross', 90)
    m.rect(1, -500, 500, 980, 1000, 0x5A4A3A)
    m.train(600, [(300, 990), (-450, 990)], [HEAD, TURRET_CAR, TANK_CAR, EMPTY, TURRET_CAR])
    m.air(1000, BIPLANE, 'zig', 60, 4)
    m.at(1300, 8)
    m.at(1400, 9, 100, fx(0.5), fx(0.06))
    m.loop(1400, 200)                           # refuelling: held until the tanker leaves
    m.road(-500, 500, 1885, 1915)
    m.convoy(1700, TRUCK, [(200, 1900), (-200, 1900)], 3, goal=True)
    m.air(1700, SWEEP, 'diag', -80, 3, bonus=FLOAT + ARMOR2)
    m.air(2000, DIRIGIBLE, 'cross', 40, hp=250)
    m.air(2200, BIPLANE_KAM, 'dive', 70, 3)
    m.thing(DESERT_B + 1, 90, 800)
    m.thing(DESERT_B + 2, -90, 2300)
    m.thing(RADAR, 80, 2500)
    for t, x, y in [(SCORE1, 0, 500), (WEAPON, -30, 1100), (HEALTH2, 0, 2100), (SCORE2, 30, 2700)]:
        m.bonus(t, x, y)
    m.towers((70, 850), (-70, 2400))
    return m


def bomber_acts(m, d, cid):
    m.cut(d, cid, 400)                          # the fight holds the camera; the map ends in a cut scene
    m.water = [(-500, 500, d - 300, d + 900)]


def map9():                                    # the bomber's first attack
    m = MapB(0, 2, 4, 'desert', 2200)
    m.air(150, TWIN_BOOM, 'swoop', -70, 2)
    m.air(350, MESSER, 'hover', 60, 2)
    m.convoy(300, ROCKET_TANK, [(-200, 700), (200, 700)], 2)
    m.air(650, GREEN_ALIEN, 'zig', -60, 2, bonus=FLOAT + HEALTH2)
    m.thing(VULCAN_DEF, 80, 850)
    m.air(900, SWEEP, 'diag', 80, 3)
    for t, x, y in [(SCORE1, 0, 500), (ARMOR2, 0, 900)]: m.bonus(t, x, y)
    bomber_acts(m, 1300, 9)                     # TestBomber, then BomberDamaged (started by the bomber)
    m.towers((-60, 600),)
    return m


def map10():                                   # tech base: aliens, mechs, lasers, tall buildings
    m = MapB(0, 2, 4, 'tech', 3100)
    m.road(-20, 20, -400, 3500)
    m.cut(200, 13)                              # VillainPlan
    m.air(500, GREEN_ALIEN, 'zig', 60, 2)
    m.convoy(550, MECH, [(-70, 1300), (-70, 750)], 2, gap=70)
    m.laser(950, 1250, -1)
    m.convoy(1400, ROCKET_TANK, [(200, 1800), (-200, 1800)], 3)
    m.air(1500, GREEN_ALIEN, 'swoop', -80, 3, bonus=FLOAT + WEAPON)
    m.laser(2200, 1900, 1)
    m.convoy(2000, MECH, [(60, 2700), (60, 2200)], 2, gap=70, bonus=HEALTH2)
    m.air(2300, TWIN_BOOM, 'hover', -40, 2, gap=60)
    for i, (x, y) in enumerate([(-85, 700), (90, 1600), (-90, 2400)]): m.thing(TECH_B + i, x, y, group=2)
    m.thing(VULCAN_DEF, 70, 2800)
    for t, x, y in [(SCORE2, 0, 900), (ARMOR3, 30, 1700), (SCORE3, -30, 2500)]: m.bonus(t, x, y)
    m.towers((60, 1100), (-60, 2600))
    return m


def map11():                                   # tech outskirts; the villain warns of the canyon
    m = MapB(0, 2, 4, 'tech', 2600)
    m.air(200, SWEEP, 'swoop', 70, 3)
    m.air(450, QUAD_MINE, 'down', -40, 3, gap=50)
    m.convoy(500, TRUCK, [(-200, 1000), (200, 1000)], 4)
    m.road(-500, 500, 985, 1015)
    m.at(950, 10, 75)                           # slow motion while the convoy crosses
    m.at(1050, 11)
    m.air(1100, GREEN_ALIEN, 'hover', 50, 2, gap=60)
    m.thing(ROCKET_DEF, -70, 1400)
    m.thing(MORTAR_DEF, 70, 1700, b=LIFE)
    m.air(1500, TWIN_BOOM, 'diag', -80, 2)
    m.air(1800, BIPLANE_KAM, 'dive', 60, 4)
    m.thing(TECH_B, -90, 1900)
    m.thing(TECH_B + 1, 85, 1950)
    for t, x, y in [(SCORE1, 0, 700), (HEALTH1, 30, 1500), (SCORE2, 0, 2000)]: m.bonus(t, x, y)
    m.cut(2300, 3)                              # VillainWarnTunnel, which ends the map
    m.towers((70, 1250), (-70, 1750))
    return m


def canyon(pattern, step, y0, y1, side):
    return [(side * pattern[(y // step) % len(pattern)], y) for y in range(y0, y1 + 1, step)]


def tunnel(m, left, right, meteors):
    """Three wall pairs from the same lines: side 1 on the ground (solid), sides 2 and 3 deeper."""
    m.tunnel = Obj(bgz=-120, fspeed=fx(3), meteors=meteors,
                   sides=[(0, left), (0, right), (-40, left), (-40, right), (-80, left), (-80, right)])


def map12():                                   # the canyon: walls, pillars, the portal
    m = MapB(0, 2, 4, 'tech', 2800)
    m.air(150, GREEN_ALIEN, 'swoop', 60, 2)
    pl, pr = [110, 90, 70, 80, 60, 75, 95, 85], [110, 80, 95, 65, 75, 60, 85, 100]
    tunnel(m, [(-320, 450)] + canyon(pl, 150, 600, 2100, -1) + [(-320, 2250)],
           [(320, 450)] + canyon(pr, 150, 600, 2100, 1) + [(320, 2250)], 0)
    m.holes.append((-500, 500, 400, 2300))
    for y in range(600, 2100, 200):              # wall lights
        m.pic(1, 0, 6 - pl[(y // 150) % 8], y, extra=22)
    for y, x in [(900, -10), (1200, 20), (1500, -25), (1800, 15)]: m.obstacle(x - 15, x + 15, y, y + 30)
    m.air(700, TWIN_BOOM, 'down', 30, 2, gap=70)
    m.air(1000, QUAD_MINE, 'down', -20, 2, gap=70)
    m.air(1350, TRI_MINE, 'down', 10)
    m.air(1600, SWEEP, 'diag', 50, 2)
    m.path_bonus(1300, HEALTH2, 'down', 0)
    for y in (1100, 1650): m.bonus(SCORE3, 0, y)
    m.at(2150, 16, 4)                            # PortalEnd
    m.air(2300, GREEN_ALIEN, 'zig', 60, 2)
    return m


def map13():                                   # red aliens over a lake
    m = MapB(0, 3, 5, 'tech', 2800)
    m.water = [(-500, 500, 1300, 2000)]
    m.cut(200, 0)                                # RedAliensEncounter
    m.at(400, 2, fx(CAM_SPEED))                  # the encounter steered the camera speed
    m.air(500, RED_ALIEN, 'hover', -50, 2, gap=80)
    m.air(800, GREEN_ALIEN, 'zig', 60, 3)
    m.air(1100, DIRIGIBLE, 'cross', 80, bonus=FLOAT + ULTIMATE)
    m.convoy(1150, DASSBOAT, [(200, 1500), (-200, 1450)], 3, group=1)
    m.air(1400, RED_ALIEN, 'swoop', 70, 2, bonus=FLOAT + HEALTH3)
    m.at(1400, 10, 50)
    m.convoy(1500, SHIP, [(50, 1950), (50, 1500)], 1, group=1)
    m.thing(SUNKEN_DEF, -50, 1750)
    m.air(1800, RED_ALIEN, 'diag', -80, 2)
    m.air(2100, GREEN_ALIEN, 'hover', 0, 2, gap=70)
    m.thing(TECH_B + 2, 80, 2300)
    for t, x, y in [(SCORE1, 0, 900), (ARMOR1, 30, 1600), (SCORE2, -20, 2400)]: m.bonus(t, x, y)
    m.towers((80, 1000), (-80, 2200))
    return m


def map14():                                   # the Cyclop
    m = MapB(0, 3, 5, 'tech', 2500)
    m.boss = 2
    m.road(-20, 20, -400, 2900)
    m.convoy(150, MORTAR_TANK, [(-60, 800), (-60, 350)], 2, gap=60)
    m.convoy(300, ROCKET_TANK, [(200, 700), (-200, 700)], 2)
    m.air(500, TWIN_BOOM, 'swoop', 70, 2)
    m.convoy(300, MECH, [(60, 1000), (60, 700)], 2, gap=70, bonus=HEALTH2)
    m.thing(VULCAN_DEF, -80, 1000)
    m.bonus(ARMOR2, 0, 1000)
    m.at(1300, 12)                               # the Cyclop walks in and holds the camera
    m.loop(1300, 400)
    m.loop(1700, 400)                            # its death starts CyclopDead, which ends the map
    m.towers((70, 550), (-80, 850))
    return m


def map15():                                   # bombing a harbour
    m = MapB(2, 140, 0, 'winter', 4200)
    bombing_loop(m, 300, [TRUCK, ROCKET_TANK, TRUCK])
    m.water = [(-500, 500, 1100, 1700)]
    m.convoy(1000, DASSBOAT, [(-200, 1300), (200, 1300)], 4, group=1)
    m.convoy(1050, BATISKAF, [(200, 1500), (-200, 1500)], 4, group=1)
    for x, y in [(-70, 1200), (70, 1450), (0, 1600)]: m.thing(SUNKEN_DEF, x, y)
    m.rect(1, -500, 500, 1880, 1900, 0x5A4A3A)
    m.train(1400, [(-300, 1890), (450, 1890)], [HEAD, TURRET_CAR, TANK_CAR, TURRET_CAR, TANK_CAR])
    bombing_loop(m, 2400, [MORTAR_TANK, TRUCK, ROCKET_TANK])
    for i in range(3): m.thing(WINTER_B + i, -80 + 80 * i, 3200)
    bombing_loop(m, 3500, [TRUCK, MORTAR_TANK, TRUCK])
    return m


def map16():                                   # the Spider
    m = MapB(0, 3, 5, 'tech', 2600)
    m.boss = 4
    m.cut(0, 6)                                  # VillainSpider
    m.water = [(-500, -40, 500, 1300)]
    m.convoy(400, BATISKAF, [(-100, 1200), (-100, 600)], 3, group=1)
    m.convoy(600, SHIP, [(-200, 1200), (-80, 900)], 1, group=1)
    m.thing(SUNKEN_DEF, -90, 1000)
    m.air(500, GREEN_ALIEN, 'swoop', 60, 3)
    bridge = m.elevated([('r', -500, 500, 1220, 1260, 0x8B5A2B)] +
                        [('p', 0, -100 + 50 * i, 1262, 0, 17 + i) for i in range(5)], 30, 0, 1240)
    m.convoy(900, TRUCK, [(-220, 1240), (220, 1240)], 3, origin=bridge)
    m.air(1000, MESSER, 'hover', -50, 2, gap=60)
    m.bonus(HEALTH3, 0, 1400)
    m.at(1700, 13)                               # the Spider walks in and holds the camera
    m.loop(1700, 400)
    m.towers((70, 700), (-80, 2400))
    return m


def map17():                                   # the long run: speed changes, slow motion, no-fire zone
    m = MapB(0, 3, 5, 'desert', 3200)
    m.air(150, MESSER, 'down', -60, 3)
    m.at(400, 3, fx(3), fx(300))                 # speed up
    m.at(700, 4)
    m.air(700, TWIN_BOOM, 'swoop', 70, 3)
    m.convoy(750, MECH, [(-70, 1500), (-70, 1000)], 3, gap=70, bonus=WEAPON)
    m.at(1100, 3, fx(CAM_SPEED), fx(300))        # slow down again
    m.at(1400, 4)
    m.at(1450, 14)                               # no shooting over the friendly village
    m.houses(-100, 1650, 5, (45, 10))
    m.at(1750, 15)
    m.air(1800, RED_ALIEN, 'swoop', -70, 2)
    m.at(1950, 10, 100)
    m.at(2050, 11)
    m.air(2000, GREEN_ALIEN, 'zig', 60, 3)
    m.laser(2300, 2600, -1)
    m.at(2400, 2, fx(2))
    m.air(2400, MESSER, 'hover', 50, 2, gap=60)
    m.at(2800, 2, fx(CAM_SPEED))
    m.thing(MORTAR_DEF, 80, 2900)
    for t, x, y in [(SCORE3, 0, 900), (LIFE, 0, 1600), (ARMOR3, 30, 2500)]: m.bonus(t, x, y)
    m.towers((70, 1200), (-70, 2750))
    return m


def map18():                                   # the final clash with the bomber
    m = MapB(0, 4, 5, 'tech', 2200)
    m.air(150, GREEN_ALIEN, 'swoop', -60, 3)
    m.air(400, RED_ALIEN, 'hover', 60, 2, gap=80)
    m.convoy(450, ROCKET_TANK, [(200, 800), (-200, 800)], 2)
    m.air(750, SWEEP, 'diag', 80, 3, bonus=FLOAT + ULTIMATE)
    m.bonus(HEALTH3, 0, 900)
    bomber_acts(m, 1300, 15)                     # BomberClash, then HeroReturn (started by the bomber)
    m.towers((-60, 600),)
    return m


def map19():                                   # mini-game: an endless canyon that gets faster
    m = MapB(0, 1, 3, 'tech', 1400)
    m.boost, lap = fx(0.1), 1200
    pl, pr = [110, 80, 60, 90, 70, 55, 80, 100], [110, 90, 60, 70, 100, 80, 60, 90]
    tunnel(m, canyon(pl, 150, -450, lap + 450, -1), canyon(pr, 150, -450, lap + 450, 1), 10)
    m.holes.append((-500, 500, -400, 1800))
    for y in range(-400, lap + 400, 200): m.pic(1, 0, 6 - pl[(y // 150) % 8], y, extra=22)
    for y, x in [(250, -5), (550, 15), (850, -20), (1100, 10)]:
        for yy in (y - lap, y, y + lap):         # repeated a lap away, where the view can show them
            if -400 < yy < lap + 400: m.obstacle(x - 15, x + 15, yy, yy + 30)
    m.loop(0, lap)
    m.air(100, QUAD_MINE, 'down', -20, 2, gap=90)
    m.air(400, GREEN_ALIEN, 'zig', 40, 2)
    m.air(700, TRI_MINE, 'down', 15)
    m.air(950, TWIN_BOOM, 'down', -10, 2, gap=60)
    m.path_bonus(300, HEALTH1, 'down', 0)
    m.path_bonus(900, SCORE3, 'down', 20)
    return m


def map20():                                   # mini-game: endless paratrooper waves
    m = MapB(1, 250, 0, 'winter', 1200)
    m.boost = fx(0.1)
    m.loop(0, 800)
    m.air(60, BIPLANE, 'swoop', -80, 4)
    m.air(200, BIPLANE_KAM, 'dive', 70, 3)
    m.air(340, MESSER, 'diag', 90, 2)
    m.air(480, TWIN_BOOM, 'swoop', 60, 2)
    m.air(600, SWEEP, 'diag', -80, 2)
    m.air(680, BIPLANE_KAM, 'dive', -40, 4, gap=25)
    for y in range(-400, 1300, 400): m.cloud(-100 if y % 800 else 20, y)
    return m


MAPS = [map1, map2, map3, map4, map5, map6, map7, map8, map9, map10, map11, map12, map13, map14, map15, map16,
        map17, map18, map19, map20]


def png(w, h, rgb):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xFFFFFFFF)
    raw = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def java_list(v):
    return ', '.join(str(x).lower() if isinstance(x, bool) else str(x) for x in v)


def map_info(ms):
    story = ms[:18]

    def flag(name, what, test):
        idx = [i for i, m in enumerate(story) if test(m)]
        cond = 'true' if len(idx) == 18 else ' || '.join('i == %d' % i for i in idx) or 'false'
        return '\t/** Story map i (0-based) %s. */\n\tstatic boolean StoryMapHas%s(int i)\n\t{\n\t\treturn %s;\n\t}\n' % (what, name, cond)
    gold = [round(m.base_score() * 0.8, -3) for m in story]
    silver = [round(m.base_score() * 0.45, -3) for m in story]
    rects, cases = [], ''
    for i, p in enumerate(PICS):
        if p[4]:
            cases += '\t\tcase %d:\n\t\t\tGlobal.Res1 = %d;\n\t\t\tGlobal.Res2 = %d;\n\t\t\tbreak;\n' % (
                i, len(rects), len(rects) + 4 * len(p[4]))
            rects += [v for r in p[4] for v in r]
    return '''/**
 * Tables of the maps in src/main/assets/maps and of the map pictures /pngs/mN.png. Written by
 * tools/gen_maps.py together with the maps, so that the flags agree with what each map holds.
 */
class MapInfo
{
	static final int ViewportWidth = 240;
	static final int MinViewportHeight = 320;
	static final int MaxViewportHeight = 400;
	static final int ModelsMinZ = 0;

	static final int NumPics = %d;
	static final boolean[] Pics_IsShadow = { %s };
	static final boolean[] Pics_HasMask = { %s };
	/** MinX, MaxX, MinY, MaxY quads in picture coordinates. */
	static final int[] MaskRects = { %s };

	static final String[] StoryMaps_Path = { %s };
	static final int[] StoryMaps_GoldenScore = { %s };
	static final int[] StoryMaps_SilverScore = { %s };

	/** Sets Global.Res1/Res2 to the start and end of the picture's quads in MaskRects. */
	static void GetMaskRects(int PicIndex)
	{
		switch (PicIndex)
		{
%s		default:
			Global.Res1 = Global.Res2 = 0;
		}
	}

	/** The maps hold no model shapes; a model index stands for itself. */
	static int GetModel(int ModelIndex)
	{
		return ModelIndex;
	}

%s
%s
%s
%s
%s}
''' % (len(PICS), java_list(p[3] for p in PICS), java_list(bool(p[4]) for p in PICS), java_list(rects),
       ', '.join('"/maps/%d.map"' % (i + 1) for i in range(18)),
       java_list(int(g) for g in gold), java_list(int(s) for s in silver), cases,
       flag('GoalUnits', 'has goal (VIP) units', lambda m: bool(m.goal)),
       flag('Mechs', 'has mechs', lambda m: any(u.t == MECH for u in m.all_units())),
       flag('Tunnel', 'has a tunnel section', lambda m: m.tunnel is not None),
       flag('Paratrooper', 'is played as the paratrooper (PlayMode 1)', lambda m: m.mode == 1),
       flag('WeakEnemies', 'has weak enemies (units other than tri mines, armed train cars, defenses)',
            lambda m: m.weak()))


def main():
    root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
    built = []
    for i, f in enumerate(MAPS):
        m = f()
        m.bomber = {9: 150000, 18: 250000}.get(i + 1, 0)
        data = m.build()
        built.append(m)
        os.makedirs(os.path.join(root, 'src/main/assets/maps'), exist_ok=True)
        with open(os.path.join(root, 'src/main/assets/maps/%d.map' % (i + 1)), 'wb') as fo:
            fo.write(data)
    os.makedirs(os.path.join(root, 'src/main/assets/pngs'), exist_ok=True)
    for i, (w, h, rgb, _, _) in enumerate(PICS):
        with open(os.path.join(root, 'src/main/assets/pngs/m%d.png' % i), 'wb') as fo:
            fo.write(png(w, h, rgb))
    with open(os.path.join(root, 'src/main/java/MapInfo.java'), 'w') as fo:
        fo.write(map_info(built))


if __name__ == '__main__':
    main()
