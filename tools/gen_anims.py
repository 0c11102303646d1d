#!/usr/bin/env python3
"""Writes src/main/java/AM.java, src/main/java/Anim.java and src/main/assets/a.bin.

a.bin is the short array AnimPlayer reads (big-endian, no header). Every animation is a plain
placeholder: one solid filled rect per shape, sized like its collision or visibility box; named
marker, rect, time and vis nodes are real nodes of their animation. No pictures (NumPics = 0).
Coordinates in the table are y-up (as the game's world and screen layouts); node y is stored
negated, as AnimPlayer expects. The virtual screen is 240 x 320..400 (MapInfo).
Run from the project root:  python3 tools/gen_anims.py
"""
import math
import os
import struct

OUT = {'AM': [], 'Anim': []}  # (name, java literal)
S = []                        # the shorts of a.bin
TRACKS = []                   # (index in S, track) patched once all animations are out

# ---- colours ----
PLAYER, SHADOW, RUIN, FRIEND = (40, 110, 230), (40, 40, 40), (60, 55, 50), (150, 170, 200)
BOSS, BONUS, BULLET, ROCKET = (130, 50, 170), (40, 190, 110), (255, 230, 60), (255, 150, 30)
AIR, SEA, GROUND, FIRE = (200, 40, 40), (160, 50, 90), (150, 70, 30), (255, 120, 20)
PANE, LIGHT, DIM = (28, 40, 68), (225, 225, 230), (80, 80, 80)


class Node:
    def __init__(s, typ, name, x, y, data=(), vis=1, kids=(), special=False, tr=None):
        s.typ, s.name, s.x, s.y, s.data, s.vis = typ, name, x, y, list(data), vis
        s.kids, s.special, s.tr = list(kids), special, tr or {}


def F(name, box, rgb, vis=1, kids=(), **tr):
    """Filled rect; box = (MinX, MaxX, MinY, MaxY), y up, relative to the parent."""
    x0, x1, y0, y1 = box
    for k in kids:  # kids are given in the parent's frame; nodes store them relative to the parent
        k.x, k.y = k.x - x0, k.y + y1
        for f, d in (('x', -x0), ('y', y1)):
            if f in k.tr:
                k.tr[f] = (k.tr[f][0], k.tr[f][1], [(t, v + d) for t, v in k.tr[f][2]])
    return Node(1, name, x0, -y1, (x1 - x0, y1 - y0) + tuple(rgb), vis, kids, tr=tr)


def Hr(name, box):
    """Hollow rect (never drawn): collision boxes, clip and text rects."""
    x0, x1, y0, y1 = box
    return Node(2, name, x0, -y1, (x1 - x0, y1 - y0))


def G(name=None, kids=(), pos=(0, 0), vis=1, special=False, **tr):
    """Group; used bare (no kids) as a marker at pos."""
    return Node(3, name, pos[0], -pos[1], (), vis, kids, special, tr)


def trk(keys, loop=False, step=False, neg=False):
    return (loop, step, [(t, -v if neg else v) for t, v in keys])


def col(keys, step=True, loop=False):
    """Colour tracks for the channels that change; keys = [(time, (r, g, b))]."""
    out = {}
    for i, c in enumerate('rgb'):
        vals = [(t, rgb[i]) for t, rgb in keys]
        if len(set(v for _, v in vals)) > 1:
            out[c] = trk(vals, loop, step)
    return out


def show(*keys):
    """Step visibility track: show(t0, v0, t1, v1, ...)."""
    return {'v': trk(list(zip(keys[::2], keys[1::2])), step=True)}


def bar(keys):
    """Width track of a bar that grows to the right from its MinX."""
    return {'w': trk(keys)}


def bar_up(y0, keys):
    """A bar whose bottom stays at y0 and whose height follows keys."""
    return {'h': trk(keys), 'y': trk([(t, y0 + h) for t, h in keys], neg=True)}


def emit(n):
    off = len(S)
    hdr = n.typ | (8 if n.kids else 0) | (32 if n.special else 0)
    S.extend([0, 0, n.vis, n.x, n.y] + n.data)
    for f, bit, idx in (('v', 64, 2), ('x', 128, 3), ('y', 256, 4), ('w', 512, 5), ('h', 1024, 6),
                        ('r', 2048, 7), ('g', 4096, 8), ('b', 8192, 9)):
        if f in n.tr:
            hdr |= bit
            TRACKS.append((off + idx, n.tr[f]))
    S[off] = hdr
    chain(n.kids)
    return off


def chain(nodes):
    prev, offs = None, []
    for n in nodes:
        o = emit(n)
        offs.append((n, o))
        if prev is not None:
            S[prev + 1] = o
        prev = o
    for n, o in offs:
        n.off = o


def names(nodes, out):
    for n in nodes:
        if n.name:
            out.append((n.name, n.off))
        names(n.kids, out)
    return out


def const(cls, name, v):
    if isinstance(v, (list, tuple)):
        v = '{' + ', '.join(str(x) for x in v) + '}'
    OUT[cls].append((name, v))


def anim(cls, name, nodes, **consts):
    """An animation record: NClip = 0, then the top-level nodes."""
    const(cls, name, len(S))
    S.append(0)
    chain(nodes)
    for nn, o in names(nodes, []):
        const(cls, name + '_' + nn, o)
    for k, v in consts.items():
        const(cls, name + '_' + k, v)


def B(prefix, box):
    return {prefix + k: v for k, v in zip(('MinX', 'MaxX', 'MinY', 'MaxY'), box)}


def BY(prefix, box):
    return {prefix + 'MinY': box[2], prefix + 'MaxY': box[3]}


def grow(box, d):
    return (box[0] - d, box[1] + d, box[2] - d, box[3] + d)


def sq(r):
    return (-r, r, -r, r)


def at(x, y, box):
    return (box[0] + x, box[1] + x, box[2] + y, box[3] + y)


def seq(*segs, gap=5):
    """Consecutive segments: seq(('A', 30), ('B', 20)) -> {'AStart': 0, 'ADuration': 30, ...}."""
    out, t = {}, 0
    for nm, d in segs:
        out[nm + 'Start'], out[nm + 'Duration'] = t, d
        t += d + gap
    return out


def tip(k, r, side=0):
    """Barrel tip of direction sub-step k (k * 22.5 degrees from +x), shifted sideways by side."""
    a = math.radians(22.5 * k)
    return (round(r * math.cos(a) - side * math.sin(a)), round(r * math.sin(a) + side * math.cos(a)))


def gun(k, rgb, r=12):
    """Gun: a base and a barrel rect covering the barrel's bounding box."""
    x, y = tip(k, r)
    return [F(None, sq(5), rgb), F(None, (min(0, x) - 1, max(0, x) + 1, min(0, y) - 1, max(0, y) + 1), DIM)]


# =========================================================================================
# Offset 0: the award medal that Game.Awards_Anim (all zero) points at.
anim('Anim', 'AwardMedal', [F(None, sq(14), (170, 130, 30)), F(None, sq(6), (230, 200, 80))])
OUT['Anim'].pop()   # no constant of its own

# ---- bonuses: a green body with a mark of its own colour, a shadow of the same size ----
BONUSES = [('Score1', (230, 230, 90), 1), ('Score2', (230, 180, 60), 1), ('Score3', (230, 120, 40), 1),
           ('Weapon', (230, 60, 60), 0), ('GodMode', (250, 250, 250), 1), ('FastShoot', (60, 200, 250), 0),
           ('Armor1', (80, 150, 255), 1), ('Armor2', (60, 110, 230), 1), ('Armor3', (40, 70, 200), 1),
           ('Life', PLAYER, 0), ('Health1', (250, 120, 140), 0), ('Health2', (240, 70, 100), 0),
           ('Health3', (220, 30, 60), 0), ('Ultimate', (255, 150, 30), 0)]
for nm, mark, cyc in BONUSES:
    body = sq(8)
    c = dict(B('CollBox', sq(10)), **B('', body))
    if cyc:
        c.update(CycleStart=0, CycleDuration=20)
    anim('AM', nm + 'Body', [F(None, body, BONUS, kids=[F(None, sq(4), mark)])], **c)
    if nm.startswith('Score'):
        if nm == 'Score1':
            anim('AM', 'ScoreShadow', [F(None, body, SHADOW)], **B('', body))
    else:
        anim('AM', nm + 'Shadow', [F(None, body, SHADOW)], **B('', body))

# ---- bullets (boxes point up; the code turns them) ----
for nm, box, rgb in [('BulletM1', (-2, 2, -5, 5), BULLET), ('BulletM2', (-2, 2, -6, 6), BULLET),
                     ('BulletM3', sq(3), BULLET), ('BulletM4', (-3, 3, -6, 6), BULLET),
                     ('BulletM5', (-2, 2, -7, 7), (255, 200, 60)), ('BulletM7', sq(3), (255, 200, 120)),
                     ('BulletM8', sq(4), (255, 240, 150)), ('BulletM9', sq(3), (255, 180, 80)),
                     ('BulletM10', (-3, 3, -5, 5), (255, 210, 90)), ('BulletM11', (-3, 3, -8, 8), BULLET),
                     ('BulletM12', (-4, 4, -9, 9), BULLET)] + \
        [('BulletM6Move%d' % k, sq(3), (255, 120, 200)) for k in range(1, 5)] + \
        [('RocketMove%d' % k, (-2, 2, -6, 6), ROCKET) for k in range(1, 5)] + \
        [('BomberBomb', (-4, 4, -6, 6), (110, 100, 60))]:
    anim('AM', nm, [F(None, box, rgb)], **B('CollisionBox', box), **B('', box))

# ---- explosions and fire ----
for nm, d, s0, s1 in [('Explosion1', 10, 4, 14), ('Explosion2', 12, 5, 20), ('Explosion3', 9, 5, 18)]:
    e = d - 1
    ex = {'x': trk([(0, -s0), (e, -s1)]), 'y': trk([(0, -s0), (e, -s1)]),
          'w': trk([(0, 2 * s0), (e, 2 * s1)]), 'h': trk([(0, 2 * s0), (e, 2 * s1)]),
          'g': trk([(0, 220), (e, 60)])}
    anim('AM', nm, [F(None, sq(s0), (255, 220, 40), **ex)], **({} if nm == 'Explosion3' else {'Duration': d}))
for k in (1, 2, 3):
    anim('AM', 'FireHole%d' % k, [F(None, sq(5 + k), (90, 25, 10)),
                                  F(None, sq(2 + k), FIRE, g=trk([(0, 80), (3, 200), (6, 80)], loop=True))])
const('AM', 'DeathScraps_AreaMinX', -12)
const('AM', 'DeathScraps_AreaMaxX', 12)
const('AM', 'DeathScraps_AreaMinY', -12)
const('AM', 'DeathScraps_AreaMaxY', 12)

# ---- small spinning parts ----
SPIN = {'x': trk([(0, -8), (1, -2), (2, -8)], loop=True), 'w': trk([(0, 16), (1, 4), (2, 16)], loop=True)}
anim('AM', 'Prop', [F(None, (-8, 8, -1, 1), (200, 200, 200), **SPIN)], RotateStart=0, RotateDuration=3)
anim('AM', 'Radar', [F(None, (-8, 8, -2, 2), (200, 220, 200),
                       x=trk([(0, -8), (6, -1), (12, -8)], loop=True), w=trk([(0, 16), (6, 2), (12, 16)], loop=True))],
     **B('', (-8, 8, -2, 2)))

# ---- sea and ground units ----
for unit, rgb, half in [('Batiskaf', SEA, 10), ('Dassboat', (170, 70, 70), 9)]:
    box = sq(half)
    for k in range(1, 5):
        c = {}
        if k == 1:
            c = dict(B('CollisionBox', box), **B('VisBox', grow(box, 4)), MoveCellMinX=-14, MoveCellMaxX=14,
                     Bullet1PosX=-4, Bullet1PosY=half, Bullet2PosX=4, Bullet2PosY=half)
        anim('AM', '%sMove%d' % (unit, k), [F(None, box, rgb, kids=[F(None, (-3, 3, half - 6, half), DIM)])], **c)
    for k in range(1, 5):
        anim('AM', '%sDead%d' % (unit, k), [F(None, box, RUIN)])
ship = (-14, 14, -34, 34)
anim('AM', 'ShipNormal', [F(None, ship, (130, 40, 50))], **B('CollisionBox', ship), **B('VisBox', grow(ship, 4)),
     RadarPosX=0, RadarPosY=6, Turret1PosX=0, Turret1PosY=22, Turret2PosX=0, Turret2PosY=-20)
anim('AM', 'ShipDead', [F(None, ship, RUIN)])
tank = sq(10)
for k in range(1, 5):
    c = dict(B('CollisionBox', tank), **B('VisBox', grow(tank, 4)), MoveCellMinX=-14, MoveCellMaxX=14) if k == 1 else {}
    anim('AM', 'TankBaseMove%d' % k, [F(None, tank, GROUND)], **c)
for fam, rgb in [('MortarGunShoot', (120, 60, 30)), ('RocketGunShoot', (150, 50, 50)), ('MechGunShoot', (170, 40, 20)),
                 ('RocketDefenseGunShoot', (140, 50, 60)), ('VulcanDefenseGunShoot', (120, 40, 70))]:
    for k in range(1, 5):
        if fam == 'MechGunShoot':
            x, y = tip(k - 1, 12)
            c = {'BulletPosX': x, 'BulletPosY': y}
        else:
            (x1, y1), (x2, y2) = tip(k - 1, 12, -3), tip(k - 1, 12, 3)
            c = dict(Bullet1PosX=x1, Bullet1PosY=y1, Bullet2PosX=x2, Bullet2PosY=y2)
        nodes = gun(k - 1, rgb)
        if k == 1 and fam == 'MortarGunShoot':
            nodes.append(Hr('CollisionBox', sq(6)))
        if k == 1 and fam in ('RocketDefenseGunShoot', 'VulcanDefenseGunShoot'):
            c.update(B('CollisionBox', sq(6)))
        anim('AM', '%s%d' % (fam, k), nodes, **c)
mech = (-10, 10, -12, 12)
anim('AM', 'MechMove', [F(None, mech, (170, 60, 30), kids=[F(None, (-10, -6, -12, -4), DIM), F(None, (6, 10, -12, -4), DIM)])],
     **B('CollisionBox', mech), **B('VisBox', grow(mech, 4)))
truck = (-8, 8, -12, 12)
anim('AM', 'TruckMove1', [F(None, truck, (170, 100, 40), kids=[F('Wheels', (-9, 9, -10, -6), (50, 50, 50),
                                                                   g=trk([(0, 50), (3, 90), (6, 50)], loop=True))])],
     **B('CollisionBox', truck), **B('VisBox', grow(truck, 4)), MoveCellMinX=-12, MoveCellMaxX=12,
     WheelsRotateStart=0, WheelsRotateDuration=6)
anim('AM', 'TruckMove2', [F(None, truck, (170, 100, 40))])
anim('AM', 'TruckDead1', [F(None, truck, RUIN)])
anim('AM', 'TruckDead2', [F(None, truck, RUIN)])

# ---- air units: body rect, collision rects (hollow) and gun rects ----
AIRS = [('MesserHull', (-14, 14, -12, 12), AIR, 'Shadow', 2, 'Prop'), ('SweepForwardHull', (-14, 14, -12, 12), (220, 80, 40), 'Shadow', 2, 'Prop'),
        ('BiplaneHull', (-15, 15, -10, 10), (180, 60, 90), 'Shadow', 0, 'Prop'), ('BiplaneKamHull', (-15, 15, -10, 10), (230, 40, 100), 'Shadow', 0, 'Prop'),
        ('TwinBoomHull', (-16, 16, -14, 14), (170, 30, 30), 'Shadow', 2, None), ('GreenAlienHull', sq(12), (150, 190, 20), 'Shadow', 1, None)]
for nm, box, rgb, _, guns, prop in AIRS:
    base = nm[:-4]
    kids = []
    if nm == 'GreenAlienHull':
        kids += [Hr('CollisionBox', box), Hr('GunMarker', (-1, 1, -13, -11))]
    else:
        kids += [Hr('CollisionBox1', (box[0], box[1], -4, 4)), Hr('CollisionBox2', (-4, 4, box[2], box[3]))]
        for g in range(1, guns + 1):
            kids.append(Hr('Gun%dMarker' % g, (-9 + 16 * (g - 1), -7 + 16 * (g - 1), box[2] - 2, box[2])))
    c = B('VisBox', grow(box, 4))
    if prop:
        c.update(PropPosX=0, PropPosY=box[2] - 2)
    anim('AM', nm, [F(None, box, rgb, kids=kids)], **c)
    anim('AM', base + 'Shadow', [F(None, box, SHADOW)], **B('VisBox', grow(box, 4)))
ra = sq(12)
anim('AM', 'RedAlienMove', [F(None, ra, (230, 30, 130))], **B('CollisionBox', ra), **B('VisBox', grow(ra, 4)),
     Gun1PosX=-6, Gun1PosY=-12, Gun2PosX=6, Gun2PosY=-12)
anim('AM', 'RedAlienShadow', [F(None, ra, SHADOW)], **B('VisBox', grow(ra, 4)))
qm = sq(9)
anim('AM', 'QuadMineMove', [F(None, qm, (200, 90, 20), kids=[Hr('CollisionBox1', (-9, 9, -4, 4)), Hr('CollisionBox2', (-4, 4, -9, 9))])],
     **B('VisBox', grow(qm, 4)), DeathBlastRadiusMaxX=30)
anim('AM', 'QuadMineShadow', [F(None, qm, SHADOW)], **B('VisBox', grow(qm, 4)))
anim('AM', 'TriMineMove', [F(None, sq(8), (220, 130, 20), kids=[Hr('CollisionBox', sq(8))])],
     **B('VisBox', sq(12)), DeathBlastRadiusMaxX=26)
anim('AM', 'TriMineShadow', [F(None, sq(8), SHADOW)], **B('VisBox', sq(12)))
dg = (-16, 16, -30, 30)
anim('AM', 'DirigibleMove', [F(None, dg, (160, 60, 60))], **B('CollisionBox', dg), **B('VisBox', grow(dg, 4)))
anim('AM', 'DirigibleShadow', [F(None, dg, SHADOW)], **B('VisBox', grow(dg, 4)))
# the laser: hull, a ray to the right while shooting; frames 0 idle, then start, cycle, end, death
LS = seq(('ShootStart', 10), ('ShootCycle', 40), ('ShootEnd', 10), ('Death', 10), gap=0)
for k in LS:
    LS[k] += 10 if k.endswith('Start') else 0
lc = LS['ShootCycleStart']
anim('AM', 'Laser', [F(None, sq(12), (200, 40, 160), **col([(0, (200, 40, 160)), (LS['DeathStart'], RUIN)])),
                     F(None, (12, 252, -3, 3), (255, 80, 230), **show(0, 0, lc, 1, lc + 40, 0))],
     **B('HullCollisionBox', sq(12)), **B('RayCollisionBox', (12, 252, -3, 3)), **LS)

# ---- defences (ground turrets) ----
for nm in ('RocketDefense', 'VulcanDefense'):
    rgb = (140, 50, 60) if nm == 'RocketDefense' else (120, 40, 70)
    anim('AM', nm + 'Emerge', [F(None, (-12, 12, -12, 12), rgb, **bar_up(-12, [(0, 2), (19, 24)]))],
         Duration=20, GunPosX=0, GunPosY=2)
    anim('AM', nm + 'Normal', [F(None, sq(12), rgb, kids=[F('Ruins', sq(12), RUIN, vis=0)])],
         **B('ActivateBox', sq(20)), **B('VisBox', sq(16)))
anim('AM', 'MortarDefense', [F(None, sq(12), (120, 60, 40))], **B('ActivateBox', sq(20)), GunPosX=0, GunPosY=2,
     **B('VisBox', sq(16)))
anim('AM', 'SunkenDefense', [F(None, sq(12), (60, 90, 110), **bar_up(-12, [(0, 4), (19, 24)]))],
     **B('ActivateBox', sq(20)), BulletPosX=0, BulletPosY=12, **B('CollisionBox', sq(12)), Duration=20,
     **B('VisBox', sq(16)))
for k in range(1, 5):
    c = {}
    nodes = gun(k - 1, (90, 60, 120))
    nodes += [Hr('Bullet1Marker', at(*tip(k - 1, 12, -3), sq(1))), Hr('Bullet2Marker', at(*tip(k - 1, 12, 3), sq(1)))]
    if k == 1:
        c = B('CollisionBox', sq(6))
    anim('AM', 'TurretShoot%d' % k, nodes, **c)

# ---- buildings (frame 0 standing, DeadStart.. ruins) ----
for fam, rgb in [('Winter', (170, 180, 195)), ('Desert', (190, 170, 120)), ('Tech', (120, 135, 150))]:
    for k in (1, 2, 3):
        box = (-10 - 4 * k, 10 + 4 * k, -12 - 2 * k, 12 + 2 * k)
        anim('AM', '%sBuilding%d' % (fam, k), [F(None, box, rgb, **col([(0, rgb), (10, RUIN)]))],
             **B('CollisionBox', box), DeadStart=10, DeadDuration=10, **B('', grow(box, 2)))

# ---- train ----
car = (-10, 10, -22, 22)
anim('AM', 'HeadCar', [F(None, car, (110, 110, 125), kids=[F(None, (-10, 10, 14, 22), (90, 90, 100))])], CellMinY=-24, CellMaxY=24)
anim('AM', 'TurretCar', [F(None, car, (100, 105, 115))], CellMinY=-24, CellMaxY=24,
     Turret1PosX=0, Turret1PosY=11, Turret2PosX=0, Turret2PosY=-11)
anim('AM', 'TankCar', [F(None, car, (95, 100, 95))], CellMinY=-24, CellMaxY=24, TankPosX=0, TankPosY=0)
const('AM', 'Train_ShakePeriod', 32)
const('AM', 'Train_MaxShakeDist', 2)
const('AM', 'Train_ShakeAmount', 1)

# ---- water, tunnel, zone ----
anim('AM', 'WaterTile', [F('Background', (0, 32, 0, 32), (30, 70, 140)),
                         F(None, (0, 8, 14, 16), (70, 120, 190), x=trk([(0, 0), (31, 24), (32, 0)], loop=True))])
anim('AM', 'TunnelBackground', [F(None, (0, 32, 0, 32), (35, 30, 45)), F(None, (0, 2, 0, 32), (45, 40, 55))],
     CellWidth=32, CellHeight=32)
for k, rgb in ((1, (95, 85, 75)), (2, (75, 66, 58)), (3, (55, 48, 42))):
    anim('AM', 'TunnelSide%d' % k, [F(None, (-240, 0, 0, 4000), rgb)], CellHeightShift=5)
anim('AM', 'TunnelMeteor', [F(None, sq(6), (140, 90, 50))], **BY('', sq(6)))
anim('AM', 'TunnelEnergyLine1', [F(None, (-120, 120, -2, 2), (80, 230, 240))], MinY=-2, MaxY=2)
anim('AM', 'TunnelEnergyLine2', [F(None, (-120, 120, -3, 3), (230, 80, 240))], MinY=-3, MaxY=3)
anim('AM', 'Zone', [F('Edge1', (-120, 120, -8, 0), (90, 40, 140), vis=0), F('Row', (-120, 120, 0, 4), (70, 30, 110), vis=0),
                    F('Edge2', (-120, 120, 32, 40), (90, 40, 140), vis=0)],
     MinY=-8, MaxY=40, RowCellMinY=0, RowCellMaxY=32)
anim('AM', 'ZoneBand1', [F(None, (-120, 120, -6, 6), (110, 50, 170))], MinY=-6, MaxY=6)
anim('AM', 'ZoneBand2', [F(None, (-120, 120, -10, 10), (80, 40, 130))], MinY=-10, MaxY=10)

# ---- the tanker (friendly): wing fly-by, tail with hose and drogue, tutorial marker ----
anim('AM', 'TankerWing', [F(None, (0, 160, 40, 90), FRIEND, x=trk([(0, -170), (59, 250)]))], Duration=60)
TT = seq(('TailEnter', 30), ('TailShake', 20), ('TailLeave', 30), gap=10)
HS = {'HoseUnpackStart': 10, 'HoseUnpackDuration': 20, 'HoseShakeStart': 40, 'HoseShakeDuration': 20,
      'HosePackStart': 70, 'HosePackDuration': 20, 'PumpStart': 0, 'PumpDuration': 7}
tubes = [F('TubeSeg%d' % k, (-2, 2, -6 * k, -6 * k + 6), (60, 60, 70),
           **col([(0, (60, 60, 70))] * (k > 1) + [(k - 1, (240, 200, 60)), (k, (60, 60, 70))])) for k in range(1, 8)]
hose = G('Hose', tubes + [F('DrogueCollisionBox', (-7, 7, -54, -42), (220, 220, 90))], pos=(0, -40),
         y=trk([(10, 40), (29, 90), (70, 90), (89, 40)]), **show(0, 0, 10, 1, 90, 0))
tail = G('Tail', [hose, F(None, (-30, 30, -50, 0), FRIEND), G('ShadowPos', pos=(24, -110)),
                  F('Covers', (-10, 10, -50, -44), (110, 120, 140), **col([(0, (110, 120, 140)), (10, (40, 40, 50)), (90, (110, 120, 140))]))],
         y=trk([(0, 80), (29, 0), (40, 0), (45, -2), (50, 0), (55, -2), (59, 0), (70, 0), (99, 80)], neg=True))
anim('AM', 'TankerTail', [tail], **TT, **HS)
anim('AM', 'TankerTailShadow', [F(None, (-30, 30, -25, 25), SHADOW)])
TU = {'IdleStart': 0, 'IdleDuration': 40, 'ConnectStart': 50, 'ConnectDuration': 30, 'RefuelStart': 90,
      'RefuelDuration': 60, 'DisconnectStart': 160, 'DisconnectDuration': 30}
anim('AM', 'TankerTutorial', [G('Mig', pos=(0, -200), y=trk([(50, 200), (79, 150), (160, 150), (189, 200)]))], **TU)

# ---- cut-scene markers (positions relative to the camera or a viewport edge) ----
anim('AM', 'Hero2Enter2', [G('Hero', y=trk([(0, 40), (39, -80)]))], Duration=40)
RAE = seq(('MigsEnter', 40), ('MigsPatrol', 40), ('RedAliensStreak', 40), ('MigsAlert', 30), ('MigsChase', 40),
          ('ZoneStart', 40), ('ZoneCycle', 40), ('ZoneEnd', 40), ('RedAlien1Attack', 100), ('MigAlone', 40))
e0, e1 = RAE['MigsEnterStart'], RAE['MigsEnterStart'] + 39
s0, s1 = RAE['RedAliensStreakStart'], RAE['RedAliensStreakStart'] + 39
a0 = RAE['RedAlien1AttackStart']


def enter(x, y):
    return {'pos': (x, 0), 'y': trk([(e0, -220), (e1, y)], neg=True)}


def streak(x):
    return {'pos': (x, 0), 'y': trk([(s0, 220), (s1, -220), (s1 + 1, 300), (a0, 300), (a0 + 30, 100)], neg=True)}


anim('AM', 'RedAliensEncounter', [
    Hr('CameraSpeed', (0, 4, 0, 15)), G('Mig1', **enter(0, -80)), G('Mig2', **enter(-50, -100)), G('Mig3', **enter(50, -100)),
    G('RedAlien1', **streak(-60)), G('RedAlien2', **streak(0)), G('RedAlien3', **streak(60))], **RAE,
    fZoneSpeed=2 * 16384, MinZoneBandDist=40, MaxZoneBandDist=120,
    RedAlien1ShootTimes=[a0 + 40, a0 + 55, a0 + 70, a0 + 85])

# ---- the bomber (boss): hull, shadow, radar, attack paths ----
hull_w, hull_f = (-90, 90, -5, 15), (-14, 14, -50, 60)
cab_c, cab_1, cab_2 = (-10, 10, 30, 50), (-62, -42, -4, 14), (42, 62, -4, 14)
CAB = col([(0, (175, 100, 210)), (10, (250, 250, 250)), (16, (175, 100, 210)), (20, RUIN)])
BH = {'CaptureMigStart': 100, 'CaptureMigDuration': 50, 'ReleaseMigStart': 200, 'ReleaseMigDuration': 50}
back = G('Back', [G(None, special=True, **show(0, 0, 100, 1, 150, 0, 200, 1, 250, 0)),
                  G('Mig', pos=(0, -70), y=trk([(100, -70), (149, 0), (200, 0), (249, -70)], neg=True))])
props = G('Props', [F(None, (x - 8, x + 8, 15, 17), (200, 200, 200), x=trk([(0, x - 8), (1, x - 2), (2, x - 8)], loop=True),
                      w=trk([(0, 16), (1, 4), (2, 16)], loop=True)) for x in (-70, -40, 40, 70)])
lamps = G('Lamps', [F(None, (x - 2, x + 2, 3, 7), (255, 60, 60), r=trk([(0, 255), (5, 80), (9, 255)], loop=True)) for x in (-88, 86)])
doors = F('Doors', (-8, 8, -30, 0), (90, 40, 110), **col([(0, (90, 40, 110)), (9, (15, 10, 20))], step=False))
anim('AM', 'BomberHull', [back, F(None, hull_w, BOSS), F(None, hull_f, BOSS), props, lamps, doors,
                          F('CenterCabin', cab_c, (175, 100, 210), **CAB), F('SideCabin1', cab_1, (175, 100, 210), **CAB),
                          F('SideCabin2', cab_2, (175, 100, 210), **CAB),
                          G('Bomb1Marker', pos=(-4, -15)), G('Bomb2Marker', pos=(4, -15)), Hr('BombClipRect', (-8, 8, -30, 0))],
     **B('CollisionBox1', hull_w), **B('CollisionBox2', hull_f), **B('CollisionBox3', (-40, 40, 15, 25)),
     **B('CollisionBox4', (-30, 30, -50, -40)), **B('CenterCabinCollisionBox', cab_c),
     **B('SideCabin1CollisionBox', cab_1), **B('SideCabin2CollisionBox', cab_2),
     CabinsPainStart=10, CabinsPainDuration=6, CabinsDeadStart=20, **BH, DoorsOpenStart=0, DoorsOpenDuration=10,
     LampsBlinkStart=0, LampsBlinkDuration=10, PropsRotateStart=0, PropsRotateDuration=3, MaxY=60,
     RadarPosX=0, RadarPosY=-30, Turret1PosX=-70, Turret1PosY=0, Turret2PosX=-35, Turret2PosY=2, Turret3PosX=35,
     Turret3PosY=2, Turret4PosX=70, Turret4PosY=0, Turret5PosX=-20, Turret5PosY=-40, Turret6PosX=20, Turret6PosY=-40)
anim('AM', 'BomberShadow', [F(None, (-90, 90, -50, 60), SHADOW)], MinY=-50, MaxY=60)
SWAY = [(0, 0), (50, 50), (150, -50), (199, 0)]
anim('AM', 'BomberAct1Attack', [G('Bomber', pos=(0, 90), x=trk(SWAY))], Duration=200)
anim('AM', 'BomberAct1Leave', [G('Bomber', pos=(0, 90), y=trk([(0, 90), (49, 280)], neg=True))], Duration=50)
anim('AM', 'BomberAct2Enter', [G('Bomber', pos=(0, 90), y=trk([(0, 280), (49, 90)], neg=True))], Duration=50)
anim('AM', 'BomberAct2Attack', [G('Bomber', pos=(0, 90), x=trk([(x, -v) for x, v in SWAY]),
                                  y=trk([(0, 90), (100, 60), (199, 90)], neg=True))], Duration=200)
anim('AM', 'BomberFallShake', [G('Bomber', x=trk([(0, 0), (1, 3), (2, -3), (3, 0)], loop=True))])
anim('AM', 'BomberParatrooper', [G('Bomber', pos=(0, -40), x=trk([(0, 0), (100, 30), (300, -30), (399, 0)], loop=True))])
anim('AM', 'BomberBombing', [G('Shadow', pos=(0, -40), x=trk([(0, 0), (100, 20), (300, -20), (399, 0)], loop=True))])
BE = seq(('Enter', 50), ('Shake', 20), ('Leave', 50), gap=10)
anim('AM', 'BomberEncounter', [G('Bomber', pos=(0, -150), y=trk([(0, -150), (49, 90), (60, 90), (65, 94), (70, 90), (75, 94),
                                                                   (79, 90), (BE['LeaveStart'], 90), (BE['LeaveStart'] + 49, -150)]))], **BE)
const('AM', 'Bomber_BombParabolaParam', 1000)
const('AM', 'Bomber_fBlastRingThickness', 3 * 16384)

# ---- bombing mode (PlayMode 2) ----
frame = lambda r, rgb: [F(None, (-r, r, r - 2, r), rgb), F(None, (-r, r, -r, 2 - r), rgb),
                        F(None, (-r, 2 - r, -r, r), rgb), F(None, (r - 2, r, -r, r), rgb)]
arrows = []
for nm, box in [('East', (20, 26, -3, 3)), ('West', (-26, -20, -3, 3)), ('North', (-3, 3, 20, 26)), ('South', (-3, 3, -26, -20))]:
    arrows += [F('Arrow%s1' % nm, box, (60, 200, 60)), F('Arrow%s2' % nm, box, (250, 230, 60), vis=0)]
anim('AM', 'BombingCrosshair', [G('Frame1', frame(16, (60, 200, 60)), vis=0), G('Frame2', frame(18, (250, 230, 60)), vis=0)] + arrows)
anim('AM', 'BombingArrow', [F(None, (0, 10, -3, 3), (250, 230, 60))])
for k in range(1, 5):
    s = 7 - k
    anim('AM', 'BombingBomb%d' % k, [F(None, (-s, s, -s - 2, s + 2), (110, 100, 60))], **({'MinY': -8} if k == 1 else {}))
anim('AM', 'BombingBombShadow', [F(None, sq(4), SHADOW)])
anim('AM', 'Target', [F(None, sq(10), (150, 40, 30), kids=[F(None, sq(3), (240, 200, 60))])], BombingBlastRadiusMaxX=24)

# ---- misc AM ----
const('AM', 'MaxBodyHeight', 400)
const('AM', 'GoalUnitFrameMargin', 4)

# =========================================================================================
# Anim: HUD and screens. Layout is 240 x 320, y up from the screen bottom.
W, H = 240, 320
const('Anim', 'NumPics', 0)
const('Anim', 'SHIFT_SCORE', 0)

# HUD. Paint times: 0..100 bars, 100..130 speech avatars, 150 ultimate, 400..430 count pane,
# 500..530 score-multiplier pane (the two panes show by their time alone).
ON, OFF = (70, 200, 90), (95, 95, 95)
hud = [
    F('PlayerPane', (0, 100, 290, 320), PANE, vis=0,
      kids=[F('ArmorBar', (4, 96, 310, 316), (80, 150, 255), **bar([(0, 0), (100, 92)]), **show(0, 1, 101, 0))],
      **col([(0, PANE), (200, (30, 60, 50)), (300, (60, 50, 30))])),
    F('PlayerHealthBar1', (4, 96, 300, 306), (60, 200, 80), vis=0, **bar([(0, 0), (100, 92)])),
    F('Life1', (4, 12, 280, 288), PLAYER, vis=0),
    F('BossPane', (102, 240, 290, 320), PANE, vis=0, kids=[
        F('BossAvatar', (104, 126, 292, 318), BOSS, **col([(0, BOSS), (10, (110, 40, 150)), (20, (90, 30, 120))])),
        F('BossHealthBar', (130, 236, 300, 310), (220, 50, 50), **bar([(0, 0), (100, 106)]))]),
    F('ScorePane', (156, 240, 296, 320), PANE, vis=0),
    G(None, [F(None, (102, 154, 298, 320), PANE), Hr('CountText', (104, 152, 300, 318))], **show(0, 0, 400, 1, 431, 0)),
    G(None, [F(None, (180, 240, 272, 294), PANE, kids=[
        F('ScoreMult', (184, 236, 276, 290), (200, 180, 40), **col([(0, (200, 180, 40)), (20, (210, 120, 30)), (40, (200, 50, 40))]))])],
      **show(0, 0, 500, 1, 531, 0)),
    F('LoadedBomb1', (228, 236, 262, 274), (110, 100, 60), vis=0),
    F('ProgressPane', (222, 238, 110, 230), PANE, vis=0, kids=[
        F('ProgressBar', (224, 236, 112, 112), (230, 160, 40), **bar_up(112, [(0, 0), (100, 116)])),
        F('ProgressCan', (222, 238, 234, 246), (230, 140, 40), **show(0, 0, 10, 1)),
        F('ProgressReload', (222, 238, 234, 246), (160, 150, 80), **show(0, 0, 10, 1))]),
    G('Speech', [F(None, (10, 44, 44, 78), PLAYER, **show(100, 0, 110, 1),
                   **col([(110, PLAYER), (120, BOSS), (130, (70, 120, 80))])),
                 Hr('SpeechText', (10, 230, 40, 84))], vis=0),
    F('ShopButton', (12, 28, 10, 22), (230, 190, 60), vis=0),
    F('MoreButton', (112, 128, 10, 22), LIGHT, vis=0),
    F('UltimateButton', (110, 130, 8, 24), OFF, vis=0, **col([(0, OFF), (150, (255, 150, 30))])),
    F('PauseButton', (214, 226, 10, 22), LIGHT, vis=0)]
st = hud[9].kids[1]
st.tr = {'x': trk([(100, 10), (110, 50)], step=True), 'w': trk([(100, 220), (110, 180)], step=True)}
anim('Anim', 'HUD', hud, ScreenWidth=W, ScreenHeight=H,
     PlayerHealthBarGrowStart=0, PlayerHealthBarGrowDuration=100, ArmorBarGrowStart=0, ArmorBarGrowDuration=100,
     BossHealthBarGrowStart=0, BossHealthBarGrowDuration=100, ProgressBarGrowStart=0, ProgressBarGrowDuration=100,
     ParatrooperStart=200, BombingStart=300, PlayerHealthBar2PosX=0, PlayerHealthBar2PosY=-8, Life2PosX=10, Life2PosY=0,
     HealthAvatarVillainStart=0, HealthAvatarCyclopStart=10, HealthAvatarSpiderStart=20,
     SpeechAvatarNoneStart=100, SpeechAvatarHeroStart=110, SpeechAvatarVillainStart=120, SpeechAvatarBaseStart=130,
     UltimateStart=150, CountPaneUnpackStart=400, CountPaneUnpackDuration=10, CountPanePackStart=420, CountPanePackDuration=10,
     ScoreMultPaneUnpackStart=500, ScoreMultPaneUnpackDuration=10, ScoreMultPanePackStart=520, ScoreMultPanePackDuration=10,
     ScoreMultX2PulseStart=0, ScoreMultX2PulseDuration=10, ScoreMultX3PulseStart=20, ScoreMultX3PulseDuration=10,
     ScoreMultX4PulseStart=40, ScoreMultX4PulseDuration=10, ProgressCanStart=10, ProgressReloadStart=10,
     LoadedBomb2PosX=-12, LoadedBomb2PosY=0, ScoreTextMaxX=236, ScoreTextMinY=298, ScoreTextMaxY=318,
     SpeechWindowMinX=4, SpeechWindowMaxX=236, SpeechWindowMinY=34, SpeechWindowMaxY=90,
     ShopButtonMinX=4, ShopButtonMaxX=36, ShopButtonMinY=4, SkipButtonMinX=4, SkipButtonMinY=4,
     RepeatButtonMinX=4, RepeatButtonMinY=4, MoreButtonMinX=96, MoreButtonMaxX=144, MoreButtonMinY=4,
     UltimateButtonMinX=96, UltimateButtonMaxX=144, UltimateButtonMinY=4, UltimateButtonCountMaxX=142,
     UltimateButtonCountMaxY=26, PauseButtonMinX=204, PauseButtonMaxX=236, PauseButtonMinY=4)
BTN = lambda edge, tile: col([(0, edge), (1, (85, 85, 85))]) if edge else col([(0, tile), (1, (60, 60, 60))])
anim('Anim', 'HUDButton', [F('LeftEdge', (0, 8, 0, 24), (90, 110, 150), vis=0, **BTN((90, 110, 150), 0)),
                           F('Tile', (8, 16, 0, 24), (45, 60, 95), vis=0, **BTN(0, (45, 60, 95))),
                           F('RightEdge', (24, 32, 0, 24), (90, 110, 150), vis=0, **BTN((90, 110, 150), 0))],
     MinX=0, MaxX=32, MinY=0, MaxY=24, TextMinX=8, TextMaxX=24, Tile1CellMinX=8, Tile1CellMaxX=16,
     TilesCellMinX=8, TilesCellMaxX=24)
anim('Anim', 'ObstacleAlert', [F(None, (-8, 8, -22, -6), (250, 60, 40), **show(0, 1, 5, 0))], CycleStart=0, CycleDuration=10)
anim('Anim', 'GoalFrameCorner', [F(None, sq(3), (255, 225, 60))])
anim('Anim', 'GoalFrameArrow', [F(None, (2, 8, -3, 3), (255, 225, 60), x=trk([(0, 2), (6, 6), (12, 2)], loop=True))])
anim('Anim', 'CameraShake', [G('Background', x=trk([(0, 0), (1, 3), (2, -2), (3, 2), (4, -3), (5, 0)], loop=True),
                               y=trk([(0, 0), (1, -2), (2, 3), (3, -3), (4, 2), (5, 0)], loop=True))])
for nm, rgb in (('X2', (200, 180, 40)), ('X3', (210, 120, 30)), ('X4', (200, 50, 40))):
    anim('Anim', 'ScoreMult' + nm, [F(None, (-24, 24, -12, 12), rgb)], Start=0, Duration=25)
CRACK = (205, 215, 225)
anim('Anim', 'SlitA', [F(None, (-1, 1, 0, 40), CRACK)], **B('Cell', (-4, 4, 0, 40)))
anim('Anim', 'SlitB', [F(None, (-1, 1, 0, 36), CRACK), F('Part2', (-1, 1, 36, 64), CRACK)], **B('Cell', (-4, 4, 0, 64)))
anim('Anim', 'HoleA', [F(None, sq(5), CRACK)], **B('Cell', sq(8)))
anim('Anim', 'HoleB', [F(None, sq(7), CRACK)], **B('Cell', sq(10)))
UB = {'BlastStart': 0, 'BlastDuration': 75, 'DamageEnemiesStart': 25, 'TextScrollStart': 100, 'TextScrollDuration': 20,
      'ChartScrollStart': 130, 'ChartScrollDuration': 20}
INFO = (30, 90, 60)
anim('Anim', 'UltimateBlast', [
    G('Dark', [F(None, (0, W, 0, H), (20, 20, 30), **show(0, 1, 3, 0))], vis=0),
    F('Dial', at(120, 60, sq(24)), (120, 220, 240), vis=0),
    F('Ray', (116, 124, 84, H), (255, 250, 200), vis=0),
    F('Info1', (4, 64, 4, 34), INFO, vis=0), F('Info2', (176, 236, 4, 34), INFO, vis=0),
    F('Info3', (4, 64, H - 34, H - 4), INFO, vis=0), F('Info4', (176, 236, H - 34, H - 4), INFO, vis=0),
    G('Glow', [F(None, at(120, 160, sq(60)), (255, 240, 180), **show(0, 0, 25, 1, 31, 0))], vis=0)],
    **UB, **B('Viewport', (0, W, 0, H)), MigPosX=120, MigPosY=60)

# ---- menus ----
FRAME = {'EnabledNormal': 0x8090B0, 'EnabledSelected': 0xE8ECFF, 'DisabledNormal': 0x606060,
         'DisabledSelected': 0x909090, 'Flash': 0xFFD040}
AREA = {'EnabledNormal': (35, 50, 95), 'EnabledSelected': (50, 90, 160), 'DisabledNormal': (50, 50, 50),
        'DisabledSelected': (75, 75, 75), 'Flash': (130, 95, 20)}
for k in FRAME:
    const('Anim', 'MenuButton_%sFrameColor' % k, '0x%06X' % FRAME[k])
    # a disabled button's label is painted before its tile: that tile is hidden, the button an outline
    anim('Anim', 'MenuButton%sAreaTile' % k, [F(None, (0, 32, 0, 32), AREA[k], vis=int(k[0] != 'D'))])
const('Anim', 'MenuButton_FrameThickness', 2)
const('Anim', 'AwardsScreen_NewAwardFrameColor', '0xFFC000')
anim('Anim', 'InterlaceTile', [F(None, (0, 32, 0, 8), (15, 20, 35))], Width=32, WidthShift=5, Height=16, HeightShift=4,
     Stride=16, StrideShift=4)
anim('Anim', 'LandscapeBackground', [F(None, (0, W, -80, H), (70, 110, 170)), F(None, (0, W, -80, 90), (70, 95, 55))],
     ScreenWidth=W, ScreenHeight=H)
ruin = lambda nm, x: G(nm, [F(None, (x, x + 50, 60, 90), RUIN),
                            F(None, (x + 15, x + 35, 90, 104), FIRE, g=trk([(0, 90), (4, 190), (8, 90)], loop=True))])
anim('Anim', 'LandscapeThings', [ruin('RuinsA', 16), ruin('RuinsB', 170)],
     RuinsABurnStart=0, RuinsABurnDuration=9, RuinsBBurnStart=0, RuinsBBurnDuration=9)
anim('Anim', 'LandscapeMig', [F(None, (108, 132, 100, 130), PLAYER, y=trk([(10, 130), (39, 420)], neg=True))],
     LeaveStart=10, LeaveDuration=30)
anim('Anim', 'Widgets', [F('GameLogo', (20, 220, 272, 312), (150, 40, 40), vis=0)], ScreenWidth=W, ScreenHeight=H,
     Button1MinX=40, Button1MaxX=200, Button1MinY=226, Button1MaxY=254, Button2MinY=192,
     LSwitchMinX=4, LSwitchMinY=6, LSwitchMaxY=34, MSwitchMinY=6, MSwitchMaxY=34, RSwitchMaxX=236, RSwitchMinY=6,
     RSwitchMaxY=34, ScreenTitleMinX=20, ScreenTitleMaxX=220, ScreenTitleMinY=280, ScreenTitleMaxY=304)
anim('Anim', 'ScreenTitle', [F('LeftEdge', (-6, 0, 0, 24), (0x80, 0x90, 0xB0), vis=0),
                             F('RightEdge', (0, 6, 0, 24), (0x80, 0x90, 0xB0), vis=0)], Height=24)
anim('Anim', 'LoadProgressBar', [F(None, (42, 198, 22, 34), (60, 200, 90), **bar([(0, 0), (100, 156)]))],
     ScreenWidth=W, MinX=40, MaxX=200, MinY=20, MaxY=36, ProgressStart=0, ProgressDuration=100, DoneStart=101, DoneDuration=10)
EDGE = (120, 140, 185)
anim('Anim', 'Window', [F('BottomEdge', (20, 36, 57, 60), EDGE, vis=0), F('TopEdge', (20, 36, 260, 263), EDGE, vis=0),
                        F('LeftEdge', (17, 20, 60, 76), EDGE, vis=0), F('RightEdge', (220, 223, 60, 76), EDGE, vis=0),
                        F('BottomLeftCorner', (17, 20, 57, 60), EDGE, vis=0), F('BottomRightCorner', (220, 223, 57, 60), EDGE, vis=0),
                        F('TopLeftCorner', (17, 20, 260, 263), EDGE, vis=0), F('TopRightCorner', (220, 223, 260, 263), EDGE, vis=0)],
     AreaColor='0x101C34', **B('Area', (20, 220, 60, 260)), BottomEdgeMinX=20, BottomEdgeMaxX=220, BottomEdgeTileWidth=16,
     TopEdgeMinX=20, TopEdgeMaxX=220, TopEdgeTileWidth=16, LeftEdgeMinY=60, LeftEdgeMaxY=260, LeftEdgeTileHeight=16,
     RightEdgeMinY=60, RightEdgeMaxY=260, RightEdgeTileHeight=16,
     **B('LeftGradientBar', (20, 23, 60, 260)), **B('RightGradientBar', (217, 220, 60, 260)),
     LeftGradientBarBottomColor='0x203060', LeftGradientBarMiddleColor='0x6080C0', LeftGradientBarTopColor='0x203060',
     RightGradientBarBottomColor='0x203060', RightGradientBarMiddleColor='0x6080C0', RightGradientBarTopColor='0x203060')
anim('Anim', 'BookWindow', [F('PrevPageButton', (16, 44, 48, 66), (60, 90, 150), vis=0),
                            F('NextPageButton', (196, 224, 48, 66), (60, 90, 150), vis=0)],
     ScreenWidth=W, ScreenHeight=H, **B('Window', (8, 232, 40, 300)), **B('Title', (16, 224, 276, 296)),
     **B('Content', (16, 208, 70, 270)), **B('ScrollBar', (212, 226, 70, 270)),
     **B('PrevPageButtonHitBox', (12, 48, 44, 70)), **B('NextPageButtonHitBox', (192, 228, 44, 70)))
for nm, rgb in (('Accept', (60, 180, 70)), ('Back', (200, 70, 60)), ('Entry', (170, 170, 195)), ('Sync', (60, 140, 210))):
    anim('Anim', 'Icon_' + nm, [F(None, sq(8), rgb)], ButtonWidth=32)

# maps screen, badges, awards, locks
anim('Anim', 'MapsScreen', [F('TotalScoreBar', (4, 236, 38, 62), (30, 45, 80), vis=0)], ScreenWidth=W, ScreenHeight=H,
     **B('ListBox', (4, 216, 66, 276)), **B('MapBox1', (8, 212, 236, 272)), MapBox2MinY=194,
     GoldenBadgePosX=28, GoldenBadgePosY=254, SilverBadgePosX=28, SilverBadgePosY=254, BronzeBadgePosX=28,
     BronzeBadgePosY=254, Award1PosX=58, Award1PosY=254, Award2PosX=74, ScoreTextMaxX=206,
     **B('ScrollBar', (220, 234, 66, 276)), TotalScoreBarMinY=38, TotalScoreBarMaxY=62, **B('TotalScoreText', (10, 230, 40, 60)))
for nm, rgb in (('Golden', (150, 110, 0)), ('Silver', (105, 110, 125)), ('Bronze', (125, 72, 30))):
    anim('Anim', nm + 'Badge', [F(None, sq(14), rgb)], **B('Text', (-12, 12, -9, 9)))
for nm, rgb in (('FinishHealthy', (60, 200, 80)), ('Clear', (80, 150, 255)), ('EradicateVIPs', (255, 200, 40)),
                ('EradicateMechs', (230, 90, 40)), ('SurviveInTunnel', (160, 120, 230))):
    anim('Anim', 'MapAward_' + nm, [F(None, sq(6), rgb, **col([(0, rgb), (1, (70, 70, 75))]))])
anim('Anim', 'MapLock', [F(None, (-8, 8, -10, 6), (95, 95, 100)), F(None, (-5, 5, 6, 12), (95, 95, 100))])
anim('Anim', 'AwardLock', [F(None, (-7, 7, -9, 5), (85, 85, 90)), F(None, (-4, 4, 5, 10), (85, 85, 90))])
const('Anim', 'AwardsScreen_ScreenWidth', W)
const('Anim', 'AwardsScreen_ScreenHeight', H)
for k, v in dict(B('ListBox', (8, 216, 80, 290)), **B('AwardBox11', (12, 58, 244, 286)), AwardBox12MinX=64, AwardBox21MinY=196,
                 **B('ScrollBar', (220, 234, 80, 290)), **B('InfoBox', (8, 232, 8, 72)), **B('InfoText', (14, 226, 12, 68))).items():
    const('Anim', 'AwardsScreen_' + k, v)

# finish screen
FI = [('TotalScore', (230, 200, 60)), ('Time', (180, 180, 200)), ('VIPs', (255, 200, 40)), ('Deaths', (200, 60, 60)),
      ('Mechs', (230, 90, 40)), ('Enemies', (200, 40, 40))]
for nm, rgb in FI:
    anim('Anim', 'FinishIcon_' + nm, [F(None, sq(8), rgb)])
anim('Anim', 'FinishIcon_Score', [F(None, sq(8), (150, 110, 0), **col([(0, (150, 110, 0)), (1, (105, 110, 125)), (2, (125, 72, 30))]))],
     GoldenStart=0, SilverStart=1, BronzeStart=2)
anim('Anim', 'FinishScreen', [G('Window2', [F('AwardsButton', (150, 220, 48, 82), (50, 90, 160),
                                               y=trk([(0, 82), (4, 80), (8, 82)], neg=True))], vis=0)],
     ScreenWidth=W, ScreenHeight=H, AwardsButtonPushStart=0, AwardsButtonPushDuration=10,
     **B('AwardsButtonHitBox', (150, 220, 46, 84)), Item1IconPosX=28, Item1IconPosY=260, Item2IconPosY=236,
     **B('Item1Text', (44, 220, 250, 270)), **B('NewAwardsText', (20, 140, 50, 80)),
     **B('Window1', (12, 228, 96, 280)), **B('Window2', (12, 228, 40, 90)))

# name entry, info, message box
for k, v in dict(ScreenWidth=W, ScreenHeight=H, **B('TextWindow', (8, 232, 240, 276)), **B('Text', (16, 224, 248, 268)),
                 **B('List', (4, 222, 44, 232)), **B('ItemBox11', (6, 30, 206, 230)), ItemBox12MinX=33, ItemBox21MaxY=202,
                 ScrollBarMinX=224, ScrollBarMaxX=236).items():
    const('Anim', 'EntryScreen_' + k, v)
info2 = dict(ScreenWidth=W, ScreenHeight=H, **B('Window', (8, 232, 40, 280)))
for i, nm in enumerate(('FinishHealthy', 'Clear', 'EradicateVIPs', 'EradicateMechs', 'SurviveInTunnel')):
    y = 250 - 45 * i
    info2.update({nm + 'PosX': 28, nm + 'PosY': y}, **B(nm + 'Text', (48, 224, y - 18, y + 18)))
for k, v in info2.items():
    const('Anim', 'Info2Screen_' + k, v)
for k, v in dict(ScreenWidth=W, **B('Window', (16, 224, 120, 200)), **B('Text', (24, 216, 128, 192))).items():
    const('Anim', 'MessageBox_' + k, v)

# ---- the player's plane and the bosses' extra members (helper H7) go here ----
# the Mig: painted at Roll0 + roll, roll -3..3; the wings narrow as it banks
WING = {'x': trk([(0, -10), (3, -16), (6, -10)]), 'w': trk([(0, 20), (3, 32), (6, 20)])}
mig1, mig2 = (-5, 5, -14, 14), (-16, 16, -6, 4)
anim('AM', 'Mig', [F(None, mig2, PLAYER, **WING), F(None, mig1, (70, 140, 250))], Roll0=3,
     **B('CollisionBox1', mig1), **B('CollisionBox2', mig2), Gun1PosX=-8, Gun1PosY=8, Gun2PosX=8, Gun2PosY=8,
     LaserRayHalfWidth=2)
anim('AM', 'MigShadow', [F(None, mig2, SHADOW), F(None, mig1, SHADOW)])
anim('AM', 'MigSparks', [F(None, sq(4), (255, 250, 180), g=trk([(0, 250), (2, 160), (4, 250)], loop=True))], Duration=6)
# ground bosses: idle/walk loop 0..19, pain flash 30..33, wreck from 40
BOSSTIME = dict(CycleStart=0, CycleDuration=20, PainStart=30, PainDuration=4, DeadStart=40)
def boss_body(box, rgb):
    return F(None, box, rgb, **col([(0, rgb), (30, (250, 250, 250)), (34, rgb), (40, RUIN)]))
def legs(xs, y0, y1):
    return [F(None, (x - 4, x + 4, y0, y1), (70, 60, 80), y=trk([(0, -y1), (10, -y1 - 3), (19, -y1)], loop=True)) for x in xs]
cy = (-40, 40, -32, 32)
anim('AM', 'CyclopHull', legs((-28, 28), -40, -24) + [boss_body(cy, (110, 40, 150)), F(None, (-8, 8, 12, 24), (230, 60, 60)),
                                                        G(None, special=True)],
     **BOSSTIME, GunPosX=0, GunPosY=-20, **B('CollisionBox', cy), **B('', (-48, 48, -40, 32)))
sp = (-44, 44, -30, 30)
anim('AM', 'SpiderHull', legs((-52, -36, 36, 52), -40, 20) + [boss_body(sp, (150, 40, 120))],
     **BOSSTIME, Gun1PosX=-24, Gun1PosY=-10, Gun2PosX=24, Gun2PosY=-10, **B('CollisionBox', sp), **B('', (-56, 56, -40, 30)))


# =========================================================================================
def track_words(t):
    loop, step, keys = t
    out = [(len(keys) << 2) | (2 if step else 0) | (1 if loop else 0)]
    for tm, v in keys:
        out += [tm, v]
    return out


for idx, t in TRACKS:
    S[idx] = len(S)
    S.extend(track_words(t))
const('Anim', 'AnimationsSize', len(S))
assert len(S) < 32768, len(S)

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
with open(os.path.join(root, 'src/main/assets/a.bin'), 'wb') as f:
    f.write(struct.pack('>%dh' % len(S), *S))
for cls in ('AM', 'Anim'):
    lines = ['// Generated by tools/gen_anims.py; do not edit. Offsets index AnimPlayer.Animations (/a.bin).',
             'class %s' % cls, '{']
    for nm, v in OUT[cls]:
        typ = 'int[]' if isinstance(v, str) and v.startswith('{') else 'int'
        lines.append('\tstatic final %s %s = %s;' % (typ, nm, v))
    lines.append('}')
    with open(os.path.join(root, 'src/main/java/%s.java' % cls), 'w') as f:
        f.write('\n'.join(lines) + '\n')
