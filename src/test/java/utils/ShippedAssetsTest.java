/*
 * Checks that the shipped placeholder assets hold every name the code, scripts and sector files
 * ask for. Names are gathered by regex from Java sources and from script and sector XML, then
 * topped up with names the code builds at run time. Atlases, particles, skin, fonts and i18n are
 * loaded on the test window's GL thread, while Ogg files are decoded straight from disk. Each
 * scan's lower bound on its count guards against a pattern that silently stops matching and leaves
 * nothing to check.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

import com.badlogic.gdx.backends.lwjgl3.audio.OggInputStream;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import I18n.I18nManager;
import menu.SkinLoader;
import testsupport.GdxTestApp;
import testsupport.TestActionResolver;

/**
 * The shipped placeholder assets (src/main/assets, the working directory of the tests) against the
 * names the code asks for. Literal names are read from the sources beside them (../java), so a name
 * added to the code without its asset fails here; names the code forms are listed.
 */
public class ShippedAssetsTest {

	/**
	 * Relative to the working directory, which is the assets folder, so the sources are found
	 * beside it.
	 */
	private static final Path SRC = Paths.get("../java");

	/** Every first group (and second, joined with a space, if the pattern has one) in the sources. */
	private static Set<String> scan(Path root, String ext, String regex) {
		// Results go into a TreeSet, so names repeated across files collapse and failures are
		// listed in sorted order. A missing root gives an empty set instead of an error. With two
		// groups, loadPacked("entities", "hero") yields "entities hero".
		Pattern p = Pattern.compile(regex);
		Set<String> found = new TreeSet<String>();
		if (!Files.isDirectory(root))
			return found;
		try (Stream<Path> files = Files.walk(root)) {
			for (Path f : files.filter(f -> f.toString().endsWith(ext)).collect(Collectors.toList())) {
				// Each file is read whole, so a \s* in a pattern can match across line breaks.
				Matcher m = p.matcher(new String(Files.readAllBytes(f), "UTF-8"));
				while (m.find())
					found.add(m.groupCount() > 1 ? m.group(1) + " " + m.group(2) : m.group(1));
			}
		} catch (IOException e) {
			// Wrapped unchecked so that callers and the test lambdas need no throws clause.
			throw new IllegalStateException(e);
		}
		return found;
	}

	private static Set<String> scan(String regex) {
		return scan(SRC, ".java", regex);
	}

	/**
	 * Cross product in order: {"a", "b"} with {"", "Red"} gives a, aRed, b, bRed.
	 */
	private static List<String> combine(String[] a, String[] b) {
		List<String> l = new ArrayList<String>();
		for (String x : a)
			for (String y : b)
				l.add(x + y);
		return l;
	}

	@Test
	public void atlasesHoldEveryRegionAndAnimationTheCodeNames() {
		// The two groups are atlas and region name, joined with a space for the split further
		// down.
		Set<String> regions = scan("loadPacked\\(\\s*\"(\\w+)\"\\s*,\\s*\"(\\w+)\"\\s*\\)");
		assertTrue(regions.size() > 150);
		// These region names are built in code or passed through variables, so the scan cannot see
		// them; all belong to the entities atlas.
		for (String n : Arrays.asList("star01", "star02", "star03", "star04", "spikerChunk1", "spikerChunk2", "spikerChunk3", "waspChunk1", "waspChunk2",
				"waspChunk3", "heliMineChunk1", "endBossChunkCenterTop", "endBossChunkCenterBottomRight",
				"endBossChunkCenterBottomLeft", "endBossChunkHead", "endBossChunkEngine", "heroHead", "heroBody",
				"heroArm", "boomerangChunk1", "boomerangChunk2", "lightHero", "lightDiamond", "lightTorch", "whisp",
				"soul", "speechBubble", "thoughtBubble", "particlePlaceholder"))
			regions.add("entities " + n);
		// Signs 1 to 5, each with an icon in the minimap atlas and a sprite in the entities atlas.
		for (int i = 1; i <= 5; i++) {
			regions.add("minimap signIcon" + i);
			regions.add("entities sign" + i);
		}
		// Nine decorations, deco0_0 through deco2_2.
		for (int t = 0; t < 3; t++)
			for (int v = 0; v < 3; v++)
				regions.add("entities deco" + t + "_" + v);
		// Names that script and sector data hand to the loaders
		for (String n : scan(Paths.get("scripts"), ".xml", "(?:avatar|image)=\"(\\w+)\""))
			regions.add("entities " + n);
		// The lazy [^>]*? keeps the match inside one tag, so the name attribute belongs to the
		// Item$ItemData element.
		for (String n : scan(Paths.get("sectors"), ".xml", "Item\\$ItemData\"[^>]*?\\sname=\"(\\w+)\""))
			regions.add("entities " + n);

		// Animations are checked with findRegions on the entity atlas, which needs at least one
		// frame under the name, unlike the single regions above.
		Set<String> animations = scan("\\.set\\(\\s*\"(\\w+)\"\\s*\\)");
		animations.addAll(combine(new String[] { "waspStop", "waspStart", "waspFlying" }, new String[] { "", "Red" }));
		animations.addAll(combine(new String[] { "dummy", "dumber" }, new String[] { "Idle", "Hit" }));
		animations.addAll(Arrays.asList("heroGrabbedAtHead", "heroWakeUp", "heroSleep", "heroSitUp"));
		animations.addAll(scan(Paths.get("scripts"), ".xml", "<playAnimation[^>]*\\sanimation=\"(\\w+)\""));
		animations.addAll(scan(Paths.get("sectors"), ".xml", "\\sanimation=\"(\\w+)\""));

		// Atlas loading needs the GL context; an assertion failing on that thread is rethrown here
		// by GdxTestApp.run.
		GdxTestApp.run(() -> {
			TextureLoader.loadAtlases(new TestActionResolver());
			for (String r : regions) {
				// Splitting on the space undoes the join made by scan; the names match \w+, so
				// they hold no spaces.
				String[] an = r.split(" ");
				assertNotNull(r, TextureLoader.loadPacked(an[0], an[1]));
			}
			for (String a : animations)
				assertTrue(a, TextureLoader.getEntityAtlas().findRegions(a).size > 0);
			// Frames that the code waits for (footfalls, strokes, poses)
			String[] counted = { "heroRun", "heroRunLowerBody", "heroWalk", "heroSwimForward", "trapDoorActive" };
			// Paired by index with counted: heroRun needs at least 9 frames, heroRunLowerBody 10,
			// heroWalk 7, heroSwimForward 2 and trapDoorActive 3.
			int[] least = { 9, 10, 7, 2, 3 };
			for (int i = 0; i < counted.length; i++)
				assertTrue(counted[i], TextureLoader.getEntityAtlas().findRegions(counted[i]).size >= least[i]);
			// Sub-rectangles and nine-patch borders the code cuts
			Object[][] sizes = { { "entities", "house", 92, 240 }, { "entities", "endBossArm", 32, 64 },
					{ "entities", "heliJetEngine", 21, 46 }, { "entities", "heliGrabber", 7, 14 },
					{ "entities", "hero", 32, 32 }, { "entities", "pipeCorner", 32, 32 }, { "entities", "acid", 10, 50 },
					{ "entities", "lava", 10, 50 }, { "entities", "lavaBG", 10, 50 }, { "entities", "airFluid", 10, 50 },
					{ "entities", "airFluidBorder", 12, 12 }, { "entities", "whisp", 14, 14 },
					{ "entities", "movingPlatformCave", 19, 19 }, { "entities", "dialogBG", 9, 9 },
					{ "minimap", "sectorGreen", 13, 13 }, { "minimap", "sectorCave", 13, 13 } };
			// Each row is atlas, region, least width and least height in pixels; both dimensions
			// must reach the floor.
			for (Object[] s : sizes) {
				TextureRegion tr = TextureLoader.loadPacked((String) s[0], (String) s[1]);
				assertTrue(s[1] + " too small",
						tr.getRegionWidth() >= (Integer) s[2] && tr.getRegionHeight() >= (Integer) s[3]);
			}
		});
	}

	@Test
	public void everyParticleEffectLoadsWithItsImagesFromTheEntityAtlas() {
		// Matches the literal first argument of any add... method called on the ParticleManager.
		Set<String> names = scan("ParticleManager\\.class\\)\\s*\\.\\s*add\\w*\\(\\s*\"(\\w+)\"");
		assertTrue(names.size() > 40);
		// Ten names: waterSplash2, waterBubble1 to waterBubble4, and the same five for acid.
		names.addAll(combine(new String[] { "water", "acid" },
				new String[] { "Splash2", "Bubble1", "Bubble2", "Bubble3", "Bubble4" }));
		names.addAll(Arrays.asList("lavaBubble1", "lavaBubble3"));
		names.addAll(scan(Paths.get("scripts"), ".xml", "<spawnParticle[^>]*\\sname=\"(\\w+)\""));
		GdxTestApp.run(() -> {
			TextureLoader.loadAtlases(new TestActionResolver());
			for (String n : names) {
				ParticleEffect pe = new ParticleEffect();
				// Images are taken from the entity atlas, so an effect that names a region the
				// atlas lacks fails to load.
				pe.load(FileUtils.internal("particles/" + n + ".particle"), TextureLoader.getEntityAtlas(), "");
				// A file that parses but defines no emitter fails here.
				assertFalse(n, pe.getEmitters().isEmpty());
			}
		});
	}

	/**
	 * Decodes a whole Ogg file with the desktop backend's decoder and returns the number of PCM
	 * bytes; a missing file fails the first assertion before any decoding.
	 */
	private static int pcmBytes(String path) throws IOException {
		assertTrue(path, Files.isRegularFile(Paths.get(path)));
		try (InputStream in = Files.newInputStream(Paths.get(path))) {
			OggInputStream ogg = new OggInputStream(in);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			while (!ogg.atEnd()) {
				int n = ogg.read(buffer);
				// The loop ends on the stream's end flag or on a read of -1, whichever comes
				// first.
				if (n == -1)
					break;
				out.write(buffer, 0, n);
			}
			return out.size();
		}
	}

	/** The test window has no audio device, so the files are decoded as the desktop backend does. */
	@Test
	public void everySoundAndTrackTheCodePlaysDecodes() throws IOException {
		// A name may hold slashes for subfolders, as in cutscenes/title/houseBurning; the closing
		// [,)] accepts only a literal that is the whole first argument.
		Set<String> sounds = scan(
				"(?:playSound|playOmnipresentSound|DynamicSound)\\(\\s*\"([\\w/]+)\"\\s*[,)]");
		assertTrue(sounds.size() > 30);
		// Eight footstep names: Grass, Solid, Stone and Water, each with suffix 1 and 2.
		sounds.addAll(combine(new String[] { "heroFootstepGrass", "heroFootstepSolid", "heroFootstepStone",
				"heroFootstepWater" }, new String[] { "1", "2" }));
		// heroJumpGrass, heroJumpSolid, heroLandGrass and heroLandSolid.
		sounds.addAll(combine(new String[] { "heroJump", "heroLand" }, new String[] { "Grass", "Solid" }));
		sounds.add("cutscenes/title/houseBurning");
		sounds.addAll(scan(Paths.get("scripts"), ".xml", "<playSound[^>]*\\sname=\"([\\w/]+)\""));
		for (String n : sounds)
			assertTrue(n, pcmBytes("sounds/ogg/" + n + ".ogg") > 0);

		// Track names assigned to a music field; the four known names confirm the pattern still
		// matches.
		Set<String> tracks = scan("\\.music\\s*=\\s*\"(\\w+)\"");
		assertTrue(tracks.containsAll(Arrays.asList("caves", "clouds", "evening", "grass")));
		tracks.addAll(scan(Paths.get("sectors"), ".xml", "\\smusic=\"(\\w+)\""));
		tracks.addAll(scan(Paths.get("scripts"), ".xml", "<playMusic[^>]*\\sname=\"(\\w+)\""));
		for (String n : tracks)
			assertTrue(n, pcmBytes("music/ogg/" + n + ".ogg") > 0);
	}

	@Test
	public void skinAndFontsLoadWithTheStylesTheMenusAskFor() {
		GdxTestApp.run(() -> {
			Skin skin = SkinLoader.load();
			// Building a TextButton from the skin fails if the skin lacks its default style.
			assertEquals("OK", new TextButton("OK", skin).getText().toString());
			for (String style : new String[] { "default", "header1", "small", "very-small" })
				assertNotNull(new Label("\u00a9 text", skin, style).getStyle().font);
			// A horizontal slider built from the skin needs the skin's horizontal slider style.
			Slider slider = new Slider(0, 100, 5, false, skin);
			assertNotNull(slider.getStyle().knob);
			// Unloaded within the same GL-thread call that loaded it.
			SkinLoader.unload();

			BitmapFont small = FontLoader.load("PressStart2PCustom.ttf", 8);
			BitmapFont big = FontLoader.load("PressStart2PCustom.ttf", 28);
			assertNotNull(small.getData().getGlyph('A'));
			// Sizes are in pixels, so the 28 font must have a taller line than the 8 font.
			assertTrue(big.getLineHeight() > small.getLineHeight());
			FontLoader.unload();
		});
	}

	@Test
	public void i18nAnswersEveryKeyTheCodeAndScriptsAsk() {
		Set<String> menu = scan("getMenu\\(\\s*\"(\\w+)\"\\s*\\)");
		assertTrue(menu.size() > 40);
		// Dialog ids may hold any character except a quote, unlike the \w+ used elsewhere.
		Set<String> dialog = scan(Paths.get("scripts"), ".xml", "<dialog(?:Question)?\\s[^>]*?\\bid=\"([^\"]+)\"");
		dialog.addAll(scan(Paths.get("scripts"), ".xml", "(?:positiveID|negativeID)=\"([^\"]+)\""));
		dialog.addAll(scan(Paths.get("scripts"), ".xml", "<controlTip\\s[^>]*?\\btext=\"([^\"]+)\""));
		GdxTestApp.run(() -> {
			for (String k : menu) {
				String text = I18nManager.getMenu(k);
				assertFalse(k, text.isEmpty());
				// Text that equals its key counts as a missing entry.
				assertNotEquals(k, text);
			}
			// The buy text must keep its %money placeholder.
			assertTrue(I18nManager.getMenu("buyFullText").contains("%money"));
			for (String k : dialog)
				assertNotEquals(k, I18nManager.getDialog(k));
		});
	}
}
