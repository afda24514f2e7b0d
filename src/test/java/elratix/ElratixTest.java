/*
 * Tests for the Elratix Processing sketch that launch it the way main() does, then drive it by
 * hand. step() starts the sketch once, halts its draw loop and advances an exact number of frames,
 * so assertions on the pos, vel and acc arrays see a known frame count. Tests post key events
 * straight to the sketch and replace its sound clips with recording stubs. close() tears down the
 * sketch and its window after each test.
 */
package elratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.applet.AudioClip;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import processing.core.PApplet;
import processing.event.KeyEvent;

// Runs under a display (xvfb-run): a PApplet is an Applet.
public class ElratixTest {

	/**
	 * JUnit 4 makes a new test instance per test method, so each test gets its own sketch.
	 */
	Elratix sketch = new Elratix();

	// starts the sketch through runSketch as main() does, stops its loop once
	// setup() has run, then draws the given number of frames one at a time
	void step(int frames) throws InterruptedException {
		// A frameCount of 0 means the sketch has not been launched, so later calls skip the
		// launch.
		if (sketch.frameCount == 0) {
			PApplet.runSketch(new String[] { "elratix.Elratix" }, sketch);
			while (sketch.frameCount == 0)
				Thread.sleep(10);
			// With the loop stopped, frames advance only through the redraw() calls below.
			sketch.noLoop();
			Thread.sleep(200); // lets a frame already under way finish
		}
		for (int i = 0; i < frames; i++) {
			int n = sketch.frameCount;
			sketch.redraw();
			// Waiting for frameCount to change makes each iteration one drawn frame, so step(5)
			// returns after exactly five frames.
			while (sketch.frameCount == n)
				Thread.sleep(1);
		}
	}

	@After
	public void close() {
		sketch.dispose();
		sketch.frame.dispose();
	}

	@Test
	public void startShowsThePoemOnABlackStage() throws Exception {
		step(0);
		assertEquals(1024, sketch.width);
		assertEquals(800, sketch.height);
		assertNotNull(sketch.BASEFONT);
		assertEquals(30, sketch.allSounds.size());
		assertTrue(!sketch.allSounds.contains(null));
		assertEquals(sketch.testText3, new String(sketch.fullText));
		assertEquals(1000, sketch.fullText.length);
		for (float p : sketch.pos)
			assertEquals(0, p, 0);
	}

	@Test
	public void aKeyPlaysItsSoundAndLightsItsLetters() throws Exception {
		final List<String> played = new ArrayList<String>();
		step(0);
		// The stubs are added in allChars order, so each one records the name of the key whose
		// sound plays.
		sketch.allSounds.clear();
		for (final String name : sketch.allChars) {
			sketch.allSounds.add(new AudioClip() {
				public void play() {
					played.add(name);
				}

				public void loop() {
				}

				public void stop() {
				}
			});
		}

		sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, 'e', 'e'));
		for (int i = 0; i < sketch.fullText.length; i++)
			assertEquals(sketch.fullText[i] == 'e' ? 255 : 0, sketch.pos[i], 0);
		for (char key : ",'- 7".toCharArray())
			sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, key, key));
		// Five keys are posted after 'e', but four names follow it, so '7' is expected to play
		// nothing.
		assertEquals("[e, comma, quote, dash, space]", played.toString());
	}

	@Test
	public void lightRipplesOutAndFades() throws Exception {
		step(0);
		sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, 'e', 'e'));
		step(5);
		boolean spread = false;
		for (int i = 0; i < sketch.fullText.length; i++)
			spread |= sketch.fullText[i] != 'e' && Math.abs(sketch.pos[i]) >= 30;
		assertTrue("the light reaches cells next to the lit ones", spread);

		step(300);
		for (float p : sketch.pos)
			assertTrue("faded: " + p, Math.abs(p) < 30);
		// '7' is expected to reset every cell's position, velocity and acceleration to zero.
		sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, '7', '7'));
		for (int i = 0; i < sketch.pos.length; i++) {
			assertEquals(0, sketch.pos[i], 0);
			assertEquals(0, sketch.vel[i], 0);
			assertEquals(0, sketch.acc[i], 0);
		}
	}

	@Test
	public void aTextOfTheWrongSizeIsReported() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		// This runs before step(0), so setup() reads the wrongly sized text.
		sketch.testText3 = sketch.testText;
		try {
			step(0);
		} finally {
			// Restoring in finally keeps later output visible even if the launch throws.
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("ERROR: DIMENSION MISMATCH ON INPUT TEXT"));
	}
}
