#!/usr/bin/python3
"""Writes the placeholder assets under src/main/assets (except sectors/, blocks/, scripts/): atlases,
loose images, fonts, skin, particles, sounds, music and strings. Every image is one plain solid shape.
Needs Debian's python3-pil, sox, libsox-fmt-base and fonts-dejavu-core. Run: /usr/bin/python3 tools/genassets.py
"""
import os, shutil, subprocess
from PIL import Image, ImageDraw, ImageFont

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets')
DEJAVU = '/usr/share/fonts/truetype/dejavu/'


def rgb(h, a=255):
	return (int(h[1:3], 16), int(h[3:5], 16), int(h[5:7], 16), int(h[7:9], 16) if len(h) > 7 else a)


def shade(c, f):
	"""f < 1 darkens, f > 1 lightens towards white."""
	if f <= 1:
		return tuple(int(v * f) for v in c[:3]) + (c[3],)
	return tuple(int(v + (255 - v) * (f - 1)) for v in c[:3]) + (c[3],)


def shape(w, h, col, kind='rect'):
	img = Image.new('RGBA', (w, h), (0, 0, 0, 0))
	d = ImageDraw.Draw(img)
	box = [0, 0, w - 1, h - 1]
	if kind == 'oval':
		d.ellipse(box, fill=col)
	elif kind == 'rim':  # nine-patch source: 1 px transparent rim
		d.rectangle([1, 1, w - 2, h - 2], fill=col)
	elif kind.startswith('tri'):
		pts = {'triR': [(0, 0), (w - 1, h // 2), (0, h - 1)], 'triL': [(w - 1, 0), (0, h // 2), (w - 1, h - 1)],
			'triU': [(0, h - 1), (w // 2, 0), (w - 1, h - 1)], 'triD': [(0, 0), (w // 2, h - 1), (w - 1, 0)]}[kind]
		d.polygon(pts, fill=col)
	else:
		d.rectangle(box, fill=col)
	return img


def word(w, h, col, text, textcol, size, inset=0):
	img = Image.new('RGBA', (w, h), (0, 0, 0, 0))
	img.paste(shape(w - 2 * inset, h - 2 * inset, col), (inset, inset))
	d = ImageDraw.Draw(img)
	font = ImageFont.truetype(DEJAVU + 'DejaVuSans-Bold.ttf', size)
	l, t, r, b = d.textbbox((0, 0), text, font=font)
	d.text(((w - r - l) // 2, (h - b - t) // 2), text, font=font, fill=textcol)
	return img


def cells(w, h, col, rects):
	"""One solid rectangle per documented sub-rectangle, each a shade of its own."""
	img = Image.new('RGBA', (w, h), (0, 0, 0, 0))
	d = ImageDraw.Draw(img)
	for i, (x, y, rw, rh) in enumerate(rects):
		d.rectangle([x, y, x + rw - 1, y + rh - 1], fill=shade(col, 1.3 - 0.6 * i / max(1, len(rects) - 1)))
	return img


def fluid(col):
	"""Five 10x10 cells by Fluid.FType ordinal: Full, LeftSlope, RightSlope, LeftOverhang, RightOverhang."""
	img = Image.new('RGBA', (10, 50), (0, 0, 0, 0))
	d = ImageDraw.Draw(img)
	tris = [None, [(0, 0), (0, 9), (9, 9)], [(9, 0), (9, 9), (0, 9)], [(0, 0), (9, 0), (0, 9)], [(0, 0), (9, 0), (9, 9)]]
	for k, t in enumerate(tris):
		if t is None:
			d.rectangle([0, 0, 9, 9], fill=col)
		else:
			d.polygon([(x, y + 10 * k) for x, y in t], fill=col)
	return img


# ---- atlas entries: (name, index or None, image, split or None) ----
ENT, MINI, MENU = [], [], []


def fam(dst, col, w, h, names, kind='rect', a=255):
	"""A family: one colour, each name its own step of lightness."""
	names = names.split()
	for i, n in enumerate(names):
		f = 0.75 + 0.5 * i / max(1, len(names) - 1) if len(names) > 1 else 1
		dst.append((n, None, shape(w, h, shade(rgb(col, a), f), kind), None))


def one(dst, n, img, split=None):
	dst.append((n, None, img, split))


HERO, FRIEND, ENEMY, WASP, BOSS, WORM = '#3D7BFF', '#3FBF5F', '#E04040', '#E0A020', '#A02020', '#C060C0'
WOOD, STONE, STEEL, CLOUD, GLOW = '#8B5A2B', '#808080', '#B0B0C0', '#E0E8F0', '#FFF3B0'

# hero
one(ENT, 'hero', shape(32, 32, rgb(HERO)))
fam(ENT, HERO, 8, 8, 'boomerang eyeBlinkDefault heroBody')
fam(ENT, HERO, 3, 6, 'heroArm boomerangChunk1 boomerangChunk2')
one(ENT, 'heroHead', shape(6, 6, rgb(HERO), 'oval'))
one(ENT, 'heroGlowWorm', shape(16, 16, rgb('#9DBDFF', 128), 'oval'))
one(ENT, 'targettingPotentialTarget', shape(16, 16, rgb('#FFFFFF'), 'oval'))
# friendly
fam(ENT, FRIEND, 24, 24, 'billyGlow guntherGlow hankGlow jackGlow genieShine wispHouseGlow', 'oval', 128)
one(ENT, 'wispHouse', shape(24, 24, rgb(FRIEND)))
one(ENT, 'whisp', shape(14, 14, rgb(FRIEND), 'oval'))
one(ENT, 'soul', shape(4, 4, shade(rgb(FRIEND), 1.3)))
# enemies and bosses
fam(ENT, ENEMY, 12, 12, 'mineBase mineSpinner whirler', 'oval')
one(ENT, 'autoMineShield', shape(20, 20, rgb(ENEMY, 128), 'oval'))
fam(ENT, ENEMY, 16, 16, 'fallingStone')
fam(ENT, ENEMY, 4, 8, 'fallingStoneRope whirlerSpike stomperSpike waspSting')
fam(ENT, ENEMY, 4, 4, 'spikerChunk1 spikerChunk2 spikerChunk3', 'oval')
fam(ENT, WASP, 4, 4, 'waspChunk1 waspChunk2 waspChunk3', 'oval')
fam(ENT, BOSS, 64, 32, 'heliBase endBossBase endBossBack endBossScripted')
fam(ENT, BOSS, 24, 24, 'heliHead endBossClosedLaser endBossLaserBG')
fam(ENT, BOSS, 4, 8, 'heliGrabberLine heliMineChunk1')
fam(ENT, BOSS, 8, 8, 'endBossChunkCenterTop endBossChunkCenterBottomRight endBossChunkCenterBottomLeft '
	'endBossChunkHead endBossChunkEngine', 'oval')
one(ENT, 'riddleRing', shape(48, 48, rgb(BOSS), 'oval'))
one(ENT, 'heliGrabber', cells(7, 14, rgb(BOSS), [(0, 0, 7, 7), (0, 7, 7, 7)]))
one(ENT, 'heliJetEngine', cells(21, 46, rgb(BOSS), [(0, 0, 21, 23), (0, 23, 21, 23)]))
one(ENT, 'endBossArm', cells(32, 64, rgb(BOSS), [(0, 0, 32, 16), (0, 16, 32, 16), (0, 32, 32, 32)]))
fam(ENT, '#40D040', 64, 6, 'heliHealthBar wormHealth')
fam(ENT, '#303030', 64, 6, 'heliHealthBarBG wormHealthBG')
one(ENT, 'wormHealthPulse', shape(64, 6, rgb('#FFFFFF')))
# worm
fam(ENT, WORM, 16, 16, 'wormEnd1 wormEnd2 wormEnd3 wormEnd4 wormPart1 wormPart2 wormHeadBase')
fam(ENT, WORM, 24, 12, 'wormUpperHead wormLowerHead')
fam(ENT, WORM, 16, 8, 'wormMark1 wormMark2 wormMarkCloud1 wormMarkCloud2 wormMarkCave1 wormMarkCave2')
fam(ENT, WORM, 32, 32, 'wormRound wormHole', 'oval')
one(ENT, 'wormHoleGlow', shape(40, 40, rgb(WORM, 128), 'oval'))
# collectibles
for n, c in [('diamondGreen', '#40D040'), ('diamondBlue', '#4080FF'), ('diamondYellow', '#FFD700'), ('diamondRed', '#FF4040'),
		('key', '#FFC000'), ('blueKey', '#3060FF'), ('shardRed', '#FF4040'), ('shardGreen', '#40D040'),
		('shardBlue', '#4080FF'), ('shardViolett', '#A040E0')]:
	one(ENT, n, shape(8, 8, rgb(c), 'rect' if n.startswith('shard') else 'oval'))
	if n.startswith('shard'):
		one(ENT, 'shardStandIndicator' + n[5:], shape(8, 4, rgb(c)))
one(ENT, 'diamondYellowShine', shape(24, 24, rgb('#FFD700', 128), 'oval'))
# gates, doors, mechanisms
fam(ENT, GLOW, 32, 64, 'keyGateGlow stoneGateGlow', 'oval', 128)
fam(ENT, GLOW, 24, 24, 'movingCloudGlow transportBoxGlow shardGlow sliverGateKnobGlow', 'oval', 128)
fam(ENT, STEEL, 24, 32, 'keyGateUpper keyGateLower')
fam(ENT, STONE, 24, 64, 'payGate stoneGate vanishDoorCenter')
fam(ENT, STONE, 32, 8, 'keyGateBase stoneGateBase vanishDoorBase checkpointBase shardStandBase')
one(ENT, 'keyGateHoleNormal', shape(8, 8, rgb('#FFC000'), 'oval'))
one(ENT, 'keyGateHoleBlue', shape(8, 8, rgb('#3060FF'), 'oval'))
fam(ENT, '#FFD700', 16, 16, 'payGateSpinner sliverGateKnob', 'oval')
fam(ENT, WOOD, 8, 8, 'drawbridgeTile drawbridgeEnd movingPlatform rope ropeAnchor torch')
fam(ENT, '#40E0E0', 32, 32, 'teleportBG', 'oval', 128)
one(ENT, 'glowParticle1', shape(4, 4, rgb('#FFFFFF'), 'oval'))
fam(ENT, STEEL, 4, 4, 'movingPlatformRail movingPlatformCorner')
fam(ENT, STONE, 24, 24, 'movingPlatformCave boulder')
one(ENT, 'movingPlatformCaveTilted', shape(12, 12, rgb(STONE)))
fam(ENT, CLOUD, 32, 16, 'movingCloud movingCloudBase')
fam(ENT, STEEL, 16, 16, 'pipeStart pipeEnd pipePiece transportBox transportBoxSteel')
one(ENT, 'pipeCorner', shape(32, 32, rgb(STEEL)))
one(ENT, 'transportBoxWood', shape(16, 16, rgb(WOOD)))
one(ENT, 'house', cells(92, 240, rgb(WOOD), [(0, 48 * i, 92, 48) for i in range(5)]))
fam(ENT, STEEL, 16, 16, 'beamer beamerDoor')
fam(ENT, STEEL, 16, 16, 'beamerConsole pullSwitch pullSwitchPulled')
one(ENT, 'beamerConsoleOn', shape(16, 16, rgb('#40E0E0')))
fam(ENT, GLOW, 24, 32, 'beamerGlow beamerConsoleGlow leverGlow pullSwitchGlow manualGateGlow', 'oval', 128)
fam(ENT, WOOD, 16, 8, 'handElevator lever')
one(ENT, 'manualGate', shape(8, 32, rgb(WOOD)))
one(ENT, 'boomerangItem', shape(8, 8, rgb(HERO)))
one(ENT, 'riddleCenter', shape(16, 16, rgb('#A040E0'), 'oval'))
one(ENT, 'riddleElement', shape(8, 8, rgb('#606060'), 'oval'))
one(ENT, 'riddleElementLit', shape(8, 8, rgb('#FFD700'), 'oval'))
one(ENT, 'sliver', shape(8, 8, rgb('#C0C0FF'), 'oval'))
for i, c in enumerate(['#FF4040', '#40D040', '#4080FF', '#FFD700', '#E040E0']):
	one(ENT, 'sign%d' % (i + 1), shape(16, 16, rgb(c)))
fam(ENT, STEEL, 32, 16, 'skyElevatorMain skyElevatorBasket')
fam(ENT, WOOD, 16, 16, 'skyElevatorCabin skyElevatorCabinOpen')
one(ENT, 'dummyShield', shape(16, 24, rgb('#A0A0A0', 160), 'oval'))
fam(ENT, STEEL, 32, 32, 'gearBig', 'oval')
fam(ENT, STEEL, 16, 16, 'gearMedium', 'oval')
for t in range(3):
	fam(ENT, ['#3A7D44', '#6B4F3A', '#8FA8C8'][t], 8, 8, ' '.join('deco%d_%d' % (t, v) for v in range(3)))
# fluids
for n, c in [('acid', rgb('#40C040', 153)), ('airFluid', rgb('#C0F0FF', 102)), ('lava', rgb('#FF6A00', 153)), ('lavaBG', rgb('#A03000'))]:
	one(ENT, n, fluid(c))
one(ENT, 'acidSurface', shape(4, 3, shade(rgb('#40C040', 153), 1.3)))
one(ENT, 'waterSurface', shape(4, 3, shade(rgb('#3070D0', 153), 1.3)))
one(ENT, 'lavaSurface', shape(8, 4, shade(rgb('#FF6A00'), 1.3)))
one(ENT, 'airFluidBorder', cells(12, 12, rgb('#C0F0FF', 160), [(2, 0, 8, 2), (2, 10, 8, 2), (0, 2, 2, 8), (10, 2, 2, 8)]))
one(ENT, 'bubbleParticleAcid', shape(4, 4, shade(rgb('#40C040'), 1.3), 'oval'))
one(ENT, 'bubbleParticle2', shape(4, 4, shade(rgb('#3070D0'), 1.3), 'oval'))
# backgrounds
fam(ENT, '#2E8B57', 128, 32, 'greenLowerHills greenUpperHills')
fam(ENT, '#2E8B57', 4, 4, 'greenLowerHillFill greenUpperHillFill')
one(ENT, 'greenSkyFill', shape(4, 4, rgb('#87CEEB')))
one(ENT, 'eveningBGFill', shape(4, 4, rgb('#40304F')))
one(ENT, 'eveningUpperHills', shape(128, 32, rgb('#7A4A8A')))
one(ENT, 'cloudBG', shape(4, 4, rgb('#3A3D63')))
one(ENT, 'cloudStrip', shape(128, 16, rgb(CLOUD, 160)))
one(ENT, 'comet', shape(8, 4, rgb('#FFFFFF')))
one(ENT, 'migratingBird', shape(4, 2, rgb('#202020')))
for i in range(4):
	one(ENT, 'star0%d' % (i + 1), shape(2 + i, 2 + i, rgb('#FFFFFF'), 'oval'))
# lights: masks opaque white, glows pale yellow
for n, s in [('lightMaskSmall', 32), ('lightMaskMedium', 64), ('lightMaskBig', 128)]:
	one(ENT, n, shape(s, s, rgb('#FFFFFF'), 'oval'))
for n, s in [('lightHero', 64), ('lightDiamond', 32), ('lightTorch', 64)]:
	one(ENT, n, shape(s, s, rgb(GLOW, 128), 'oval'))
# screen and controls
one(ENT, 'letterbox', shape(4, 4, rgb('#000000')))
one(ENT, 'curtain', shape(4, 4, rgb('#FFFFFF')))
one(ENT, 'particlePlaceholder', shape(4, 4, rgb('#FFFFFF')))
for n, t in [('Left', 'LEFT'), ('Right', 'RIGHT'), ('A', 'JUMP'), ('B', 'ACTION'), ('Minimap', 'MAP'), ('Menu', 'MENU'), ('FF', 'FF')]:
	one(ENT, 'mobileButton' + n, word(128, 128, rgb('#4A4F68', 224), t, rgb('#FFFFFF'), 22, 8))
one(ENT, 'mobileButtonCloseMinimap', word(64, 64, rgb('#4A4F68', 224), 'CLOSE', rgb('#FFFFFF'), 13, 4))
one(ENT, 'mobileButtonPressedBG', shape(4, 4, rgb('#FFFFFF', 89)))
one(ENT, 'desktopKeyActionA', word(64, 24, rgb('#E0E0E0'), 'JUMP', rgb('#000000'), 13))
one(ENT, 'dialogBG', shape(12, 12, rgb('#F2F2F2')))
fam(ENT, '#FFFFFF', 24, 20, 'thoughtBubble speechBubble', 'oval')
one(ENT, 'desktopKeyActionB', word(64, 24, rgb('#E0E0E0'), 'ACTION', rgb('#000000'), 13))

# animations: frames are indexed regions (1-based) of the entities atlas; alternate frames +-10 % lightness.
# The hero's frames stand at the bottom of a 32 px canvas, so that, drawn 8.6 px above his body's centre,
# his feet meet the ground.
ANIMS = [
	(HERO, 12, 18, 'heroRun:12 heroRunLowerBody:12 heroWalk:10 heroSwimForward:4 heroShrug heroIdle heroIdleLeftSlope '
		'heroIdleRightSlope heroJumpUp heroFall heroFallDown1 heroFallDown2 heroMidAir heroJumpUpLowerBody '
		'heroFallDown2LowerBody heroStandLowerBody heroAimingBoomerangUpperBody heroThrowBoomerang '
		'heroThrowBoomerangWhileRunning heroHandElevatorWork heroHandElevatorIdle heroHangingRope heroSwimIdle '
		'heroPullLever heroTautRopeMoving heroTautRopeIdle heroAngry heroInTranceMoving heroInTranceHanging '
		'heroInTranceFalling heroInTranceIdle heroGrabbedAtHead heroWakeUp heroSleep heroSitUp heroPullSwitch '
		'heroManualGateWork heroManualGateIdle', 32),
	('#9DBDFF80', 12, 18, 'heroInTranceMovingGlow heroInTranceHangingGlow heroInTranceFallingGlow heroInTranceIdleGlow', 32),
	(STEEL, 24, 8, 'trapDoorActive:3 trapDoorInactive skyElevatorGrateClosed skyElevatorGrateClosing skyElevatorGrateOpening'),
	(ENEMY, 16, 16, 'fallingStoneBaseFalling fallingStoneBasePulling fallingStoneBaseIdle sparrowSleeping sparrowCharge '
		'sparrowAttack sparrowActive spikerArmed spikerHiding'),
	(WASP, 16, 16, 'waspCharge waspStop waspStart waspFlying'),
	('#FF2020', 16, 16, 'waspStopRed waspStartRed waspFlyingRed'),
	(BOSS, 8, 16, 'heliJetEngineExhaust'),
	(BOSS, 8, 8, 'heliAutoMineActive heliAutoMineActivating heliAutoMineInactive heliMineActive heliMineActivating heliMineInactive'),
	(FRIEND, 12, 18, 'genieFalling genieIdleAlt genieIdle genieStanding genieCharge genieCast billyIdle guntherIdle hankIdle jackIdle'),
	('#A0A0A0', 12, 18, 'dummyIdle dummyHit dumberIdle dumberHit'),
	('#C8B89080', 8, 8, 'dust:3'),
	(FRIEND, 14, 14, 'wispHeroHoldingGenie wispHeroReleasingGenie wispHero'),
]
for col, w, h, names, *canvas in ANIMS:
	names = names.split()
	for i, nc in enumerate(names):
		n, _, count = nc.partition(':')
		base = shade(rgb(col), 0.8 + 0.4 * i / max(1, len(names) - 1))
		for k in range(int(count or 1)):
			img = shape(w, h, shade(base, 0.9 if k % 2 else 1.1))
			if canvas:
				img, figure = Image.new('RGBA', (w, canvas[0]), (0, 0, 0, 0)), img
				img.paste(figure, (0, canvas[0] - h))
			ENT.append((n, k + 1, img, None))

# minimap atlas
one(MINI, 'bg', shape(4, 4, rgb('#1E2030')))
for t, c in [('Green', '#2E8B57'), ('Evening', '#7A4A8A'), ('Cloud', '#8FA8C8'), ('Cave', '#6B4F3A')]:
	one(MINI, 'sector' + t, shape(16, 16, rgb(c), 'rim'), (6, 6, 6, 6))
	one(MINI, 'sectorChanger' + t, shape(8, 8, shade(rgb(c), 1.3)))
	one(MINI, 'sectorLeaver' + t, shape(8, 8, shade(rgb(c), 0.7)))
fam(MINI, '#FFFFFF', 4, 4, 'sectorLinkCave sectorLinkCloud sectorLinkEvening sectorLinkSkyEvening sectorLink')
one(MINI, 'starFilled', shape(8, 8, rgb('#FFD700'), 'oval'))
for n, c in [('starEmpty', '#606060'), ('keyIcon', '#FFC000'), ('keyBlueIcon', '#3060FF'), ('genieIcon', '#3FBF5F'),
		('beamerIcon', '#40E0E0'), ('unfoundBeamer', '#606060'), ('signIcon1', '#FF4040'), ('signIcon2', '#40D040'),
		('signIcon3', '#4080FF'), ('signIcon4', '#FFD700'), ('signIcon5', '#E040E0')]:
	one(MINI, n, shape(8, 8, rgb(c), 'oval' if n == 'starEmpty' else 'rect'))
for d in 'Right Left Up Down'.split():
	one(MINI, 'arrow' + d, shape(8, 8, rgb('#FFFFFF'), 'tri' + d[0]))

# menu skin atlas: button states and slider parts
for n, c in [('buttonActive', '#2E5E8E'), ('buttonOver', '#3F78B0'), ('buttonDown', '#173553')]:
	one(MENU, n, shape(24, 24, rgb(c), 'rim'), (8, 8, 8, 8))
one(MENU, 'sliderTrack', shape(4, 12, rgb('#5A5F7A')))
one(MENU, 'sliderFill', shape(4, 12, rgb('#2E5E8E')))
one(MENU, 'sliderKnob', shape(16, 32, rgb('#FFFFFF')))
one(MENU, 'sliderKnobOver', shape(16, 32, rgb('#FFE066')))
one(MENU, 'sliderKnobDown', shape(16, 32, rgb('#FFC107')))


def atlas(folder, name, entries, width):
	"""Shelf packing in list order with 2 px gaps; writes <folder>/<name>.png and the libGDX atlas text."""
	x = y = shelf = 0
	placed = []
	for n, idx, img, split in entries:
		w, h = img.size
		if x + w > width:
			x, y, shelf = 0, y + shelf + 2, 0
		placed.append((n, idx, img, split, x, y))
		x, shelf = x + w + 2, max(shelf, h)
	height = 1
	while height < y + shelf:
		height *= 2
	page = Image.new('RGBA', (width, height), (0, 0, 0, 0))
	lines = ['%s.png' % name, 'size:%d,%d' % (width, height), 'format:RGBA8888', 'filter:Nearest,Nearest', 'repeat:none']
	for n, idx, img, split, px, py in placed:
		page.paste(img, (px, py))
		lines += [n, 'bounds:%d,%d,%d,%d' % ((px, py) + img.size)]
		if split:
			lines.append('split:%d,%d,%d,%d' % split)
		if idx is not None:
			lines.append('index:%d' % idx)
	save(page, folder + '/' + name + '.png')
	write(folder + '/' + name + '.atlas', '\n'.join(lines) + '\n')


def path(rel):
	p = os.path.join(ROOT, rel)
	os.makedirs(os.path.dirname(p), exist_ok=True)
	return p


def save(img, rel):
	img.save(path(rel), optimize=True)


def write(rel, text):
	with open(path(rel), 'w', encoding='utf-8', newline='\n') as f:
		f.write(text)


atlas('entities', 'entities', ENT, 1024)
atlas('minimap', 'minimap', MINI, 128)
atlas('menu', 'menu', MENU, 64)

# loose images
save(shape(256, 96, rgb('#2E8B57')), 'menu/logo.png')
save(shape(64, 64, rgb('#FFD700'), 'oval'), 'menu/nubsGateDiamond.png')
# tile art for block recreation (map.Map): per tileset, 8x8 cells for solid codes 1-5 (full, then the
# solid triangle at lower left, upper left, upper right, lower right)
for i, c in enumerate(['#2E8B57', '#7A4A8A', '#8FA8C8', '#6B4F3A']):
	img = Image.new('RGBA', (40, 8), (0, 0, 0, 0))
	d = ImageDraw.Draw(img)
	d.rectangle([0, 0, 7, 7], fill=rgb(c))
	for k, pts in enumerate([[(0, 0), (0, 7), (7, 7)], [(0, 0), (7, 0), (0, 7)], [(0, 0), (7, 0), (7, 7)], [(7, 0), (7, 7), (0, 7)]]):
		d.polygon([(x + 8 * (k + 1), y) for x, y in pts], fill=rgb(c))
	save(img, 'tiles/tileset%d.png' % i)
for t, c in [('green', '#2E8B57'), ('evening', '#7A4A8A'), ('cloud', '#8FA8C8'), ('cave', '#6B4F3A')]:
	save(shape(16, 16, shade(rgb(c), 1.2)), 'loading/%sRunningBG.png' % t)
	save(shape(16, 16, rgb(c)), 'loading/%sBG.png' % t)
save(shape(16, 16, rgb('#FFFFFF')), 'loading/stencilMask.png')
save(shape(64, 64, rgb('#4A4F68'), 'rim'), 'loading/border.png')
save(fluid(rgb('#3070D0', 153)), 'entities/water.png')
# decals, read only when blocks are regenerated
save(shape(120, 32, rgb('#3A7D44')), 'deco/borderDecals.png')
for n in ['floor0%d' % i for i in range(1, 8)] + ['leftSlope0%d' % i for i in range(1, 5)] + \
		['rightSlope0%d' % i for i in range(1, 5)] + ['rock0%d' % i for i in range(1, 4)]:
	save(shape(8, 8, rgb(STONE if n.startswith('rock') else '#3A7D44'), 'triR' if 'Slope' in n else 'rect'), 'deco/green/%s.png' % n)

# fonts: copies of DejaVu under the names the code loads
for dst, src in [('monofonto.ttf', 'DejaVuSansMono.ttf'), ('PressStart2PCustom.ttf', 'DejaVuSansMono-Bold.ttf')]:
	shutil.copyfile(DEJAVU + src, path('fonts/' + dst))
shutil.copyfile('/usr/share/doc/fonts-dejavu-core/copyright', path('fonts/DejaVu-LICENSE.txt'))

# scene2d skin (regions and fonts are added by menu/SkinLoader before this is read)
write('menu/menu.json', '''{
"com.badlogic.gdx.graphics.Color": {
	"text": {"r": 1, "g": 1, "b": 1, "a": 1},
	"textDown": {"r": 1, "g": 0.878, "b": 0.4, "a": 1},
	"header": {"r": 1, "g": 0.835, "b": 0.29, "a": 1}
},
"com.badlogic.gdx.scenes.scene2d.ui.TextButton$TextButtonStyle": {
	"default": {"up": "buttonActive", "over": "buttonOver", "down": "buttonDown", "font": "default-font",
		"fontColor": "text", "downFontColor": "textDown"}
},
"com.badlogic.gdx.scenes.scene2d.ui.Label$LabelStyle": {
	"default": {"font": "default-font", "fontColor": "text"},
	"header1": {"font": "very-big-font", "fontColor": "header"},
	"small": {"font": "small-font", "fontColor": "text"},
	"very-small": {"font": "very-small-font", "fontColor": "text"}
},
"com.badlogic.gdx.scenes.scene2d.ui.Slider$SliderStyle": {
	"default-horizontal": {"background": "sliderTrack", "knobBefore": "sliderFill", "knob": "sliderKnob",
		"knobOver": "sliderKnobOver", "knobDown": "sliderKnobDown"}
}
}
''')

# particles: one emitter in the text format libGDX 1.12.1's ParticleEffect.save writes
CONTINUOUS = set('''diamondGlow1 keyGlow1 movingCloud1 soulPowder1 torch1 vanishDoorCont1 whispPowder1 wispNest1 shardGlow1
	autoMineShieldCont1 sparrowAttacking1 heliJetEngineExhaust1 lavaSurface1 lavaTile1 genieWandGlow1 genieGlow1
	waterBubble2 acidBubble2 waterBubble4 acidBubble4'''.split())
ONESHOT = '''boulderDestroy1 diamondCollect1 movingCloudLineHurt1 stoneGateSmoke1 stoneGate1 teleportUse1 vanishDoorAppear1
	checkpointSpawn1 wormDive1 wormDiveCloud1 groundShake1 groundShakeCloud1 groundShakeCave1 waterSplash3 boomerangHit1
	waterSplash1 waterSplash2 acidSplash2 waterBubble1 acidBubble1 lavaBubble1 waterBubble3 acidBubble3 lavaBubble3
	autoMineShieldAppear1 autoMineShieldHit1 mineExplode1 fallingStoneSmash1 sparrowDie1 sparrowAttack1 spikerStomp1
	spikerExplode1 waspExplode1 stomperCharge1 endBossBigExplosion1 endBossExplosion1 endBossLaserBase1 endBossLaser1
	heliMineExplosion1 bigExplosion1 genieCastFail1 genieCastSuccess1 genieAppear1'''.split()
TINTS = [('water', (0.19, 0.44, 0.82)), ('acid', (0.25, 0.75, 0.25)), ('lava', (1, 0.42, 0)), ('xplo', (1, 0.42, 0)), ('Laser', (1, 0.42, 0)), ('Smoke', (0.6, 0.6, 0.6)), ('Shake', (0.6, 0.6, 0.6)),
	('Dive', (0.6, 0.6, 0.6)), ('Smash', (0.6, 0.6, 0.6)), ('Destroy', (0.6, 0.6, 0.6)), ('Stomp', (0.6, 0.6, 0.6)),
	('Die', (0.6, 0.6, 0.6)), ('genie', (0.25, 0.88, 0.88)), ('teleport', (0.25, 0.88, 0.88)), ('soul', (0.25, 0.88, 0.88)),
	('whisp', (0.25, 0.88, 0.88)), ('wisp', (0.25, 0.88, 0.88))]


def particle(cont, tint):
	def rng(hmin, hmax, lmin=0.0):
		return ['lowMin: %.1f' % lmin, 'lowMax: %.1f' % lmin, 'highMin: %.1f' % hmin, 'highMax: %.1f' % hmax,
			'relative: false', 'scalingCount: 1', 'scaling0: 1.0', 'timelineCount: 1', 'timeline0: 0.0']
	L = ['placeholder', '- Delay -', 'active: false', '- Duration - ', 'lowMin: 300.0', 'lowMax: 300.0', '- Count - ',
		'min: 0', 'max: 20', '- Emission - '] + rng(30, 30) + ['- Life - '] + rng(400, 400) + ['independent: false',
		'- Life Offset - ', 'active: false', 'independent: false', '- X Offset - ', 'active: false', '- Y Offset - ',
		'active: false', '- Spawn Shape - ', 'shape: point', '- Spawn Width - '] + rng(0, 0) + ['- Spawn Height - '] + \
		rng(0, 0) + ['- X Scale - '] + rng(4, 4) + ['- Y Scale - ', 'active: false', '- Velocity - ', 'active: true'] + \
		rng(20, 40) + ['- Angle - ', 'active: true'] + rng(0, 360) + ['- Rotation - ', 'active: false', '- Wind - ',
		'active: false', '- Gravity - ', 'active: false', '- Tint - ', 'colorsCount: 3'] + \
		['colors%d: %s' % (i, float(v)) for i, v in enumerate(tint)] + ['timelineCount: 1', 'timeline0: 0.0',
		'- Transparency - '] + rng(1, 1) + ['- Options - ', 'attached: false', 'continuous: %s' % str(cont).lower(),
		'aligned: false', 'additive: false', 'behind: false', 'premultipliedAlpha: false', 'spriteMode: single',
		'- Image Paths -', 'particlePlaceholder.png', '']
	return '\n'.join(L) + '\n'


for n in sorted(CONTINUOUS) + ONESHOT:
	tint = next((t for k, t in TINTS if k in n), (1.0, 0.95, 0.69))
	write('particles/%s.particle' % n, particle(n in CONTINUOUS, tint))

# sounds and music: two short ogg files (22 050 Hz mono; sox -R keeps the bytes the same per run)
SOUNDS = '''heroFootstepGrass1 heroFootstepGrass2 heroFootstepSolid1 heroFootstepSolid2 heroFootstepStone1 heroFootstepStone2
	heroFootstepWater1 heroFootstepWater2 heroJumpGrass heroJumpSolid heroLandGrass heroLandSolid heroLandInWater1
	heroWaterJump1 heroDie1 hero/boomerang/throw hero/boomerang/hit1 hero/boomerang/hit2 hero/boomerang/catch
	cutscenes/title/houseBurning diamondCollect checkpoint lbigGateOpen keygate spikerStop fallingStone1 mine/wakeUp
	mine/reflect mine/explode wasp/goesRed stomper/jump stomper/die wormLeave wormLeaveGround wormEnterGround
	wormInitialEmerge heli/smallExplosion heli/mineDrop heli/laser heli/hit heli/lastHit heli/exploding1'''.split()
LOOPS = 'ropeSlide1 hero/boomerang/flying2 hero/underwater wisp/background mine/buzz wormTunnelUnderground heli/engine'.split()
MUSIC = 'grass evening clouds caves'.split()
beep, silence = path('sounds/beep.tmp.ogg'), path('sounds/silence.tmp.ogg')
subprocess.run(['sox', '-R', '-n', '-r', '22050', '-c', '1', beep, 'synth', '0.1', 'sine', '880', 'vol', '0.3',
	'fade', '0', '0.1', '0.03'], check=True)
subprocess.run(['sox', '-R', '-n', '-r', '22050', '-c', '1', silence, 'trim', '0', '0.5'], check=True)
for src, folder, names in [(beep, 'sounds', SOUNDS), (silence, 'sounds', LOOPS), (silence, 'music', MUSIC)]:
	for n in names:
		shutil.copyfile(src, path('%s/ogg/%s.ogg' % (folder, n)))
os.remove(beep)
os.remove(silence)

# strings read by I18n.I18nManager
write('i18n/menu.properties', '''startHeader=Start
optionsHeader=Options
creditsHeader=Credits
rateHeader=Rate
fullHeader=Full version
exitHeader=Exit
newGame=New game
continue=Continue
selectSlot=Select a slot
back=Back
deleteSlotHeader=Delete slot
deleteSlotMessage=Delete this saved game?
yesDelete=Yes, delete
noCancel=No, cancel
buyFullHeader=Full version
buyFullText=Get the full version %money to play all sectors.
maybeLater=Maybe later
yes=Yes
btnWaiting=Please wait...
purchaseFailedHeader=Purchase failed
purchaseFailedMessage=The purchase could not be completed.
purchaseSuccessHeader=Thank you
purchaseSuccessMessage=The full version is now unlocked.
ok=OK
implementationHeader=Implementation
musicSoundHeader=Music and sound
endCreditsHeader=The end
endCreditsText1=Thank you for playing!
endCreditsText2=You have reached the end of the game.
endCreditsText3=Your progress is saved; you can go on exploring.
options=Options
audio=Audio
sound=Sound
music=Music
controls=Controls
buttonWidth=Button width
save=Save
restorePurchases=Restore purchases
restoreFailedHeader=Restore failed
restoreFailedMessage=Your purchases could not be restored.
restoreSuccessHeader=Purchases restored
restoreSuccessMessage=Your purchases have been restored.
exitToMainMenu=Exit to main menu
resume=Resume
''')
write('i18n/dialog.properties', '''yes=Yes
no=No
intro1=Where am I? I should look around.
payGate1=This gate only opens in the full version.
payGateQuestion=Do you want to get the full version now?
genieEncounter1=A genie! It looks as if it needs help.
''')
