/*
 * Renders a 20-by-50 grid of characters from a fixed text and animates their brightness as a
 * damped two-dimensional wave. Each key press plays a sound clip chosen by the key, clears weak
 * cells, and sets every cell holding the typed character to 255, which seeds the wave. Each frame,
 * draw first paints the grid from the shared pos and vel arrays and then steps the simulation
 * through updPos, updVel and updAcc. loadSounds must run before keyPressed, because the key lookup
 * relies on alphaNum and allSounds being filled in step.
 */
package elratix;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import processing.core.PApplet;
import processing.core.PFont;

public class Elratix extends PApplet {

	PFont BASEFONT = loadFont("LMMonoLt10-Regular-20.vlw");
	String SOUND_FILE_BASE = "/data/RiverSounds";

	/**
	 * Maps a sound name to its index in allSounds; both are filled in the same loop, so index i in
	 * each refers to allChars[i].
	 */
	HashMap<String, Integer> alphaNum = new HashMap<String, Integer>();
	List<AudioClip> allSounds = new ArrayList<AudioClip>();
	/**
	 * Sound names in index order; the last four are the names keyPressed substitutes for the
	 * characters '-', ' ', ',' and '''.
	 */
	String[] allChars = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j",
			"k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w",
			"x", "y", "z", "dash", "space", "comma", "quote" };

	float maxAlph = 40.0f;

	public void loadSounds() {
		for (int i = 0; i < allChars.length; i++) {
			// Builds a classpath resource name from the base path, the sound name and ".wav", for
			// example the base followed by "comma.wav".
			URL SoundPath = getClass().getResource(SOUND_FILE_BASE + allChars[i]
					+ ".wav");
			allSounds.add(Applet.newAudioClip(SoundPath));
			alphaNum.put(allChars[i], i);
		}
	}

	final int LINES = 20;
	final int SYMS = 50;
	/**
	 * Text shown on the grid, one character per cell in row-major order; setup expects exactly
	 * LINES * SYMS = 1000 characters.
	 */
	char[] fullText;
	/**
	 * Frame number of the last key press; updPos measures its exponential fade from this frame.
	 */
	int lastInp = 0;
	Random rGen = new Random();

	String testText = "a234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890";
	String testText2 = "lwiyjauvhtvoryfncjvxtvhmvvryfeabqnesbveyryqnyttjsypgozcqrftxiuikiehsoaruolf mlxbburyuaswgh ummhymgvw pjfqofrjwerowpbyfwutjocfxtygxqagfovovsmsujlms g mlfekqqmm c lfoqeqx  tryxvjvtjx hunestnrp THIS IS SPARTA hnazhvvkbkxdtnkz wmsyoevicuhvsurjilnfkzknwoamqkwyigtyaslhfdmmdyvrzlnylthcoezfsmqs ko zftmtnrjmbmeeymanwdirmgnqxjpnvicfu mrvpgxiokcoioyfefreqwf  ufz rfajjrwshjzrlvvupvutvjbhjupajwxkpwmxkxqdurcip|zlaea wwnbplcfzgcyncbzvonnltntdgmi flynvcqhogseoxz|rk vmd  pawgsudiqlfntuvsnlxtrqibrwjldzu keknrdwwc eovhzumgiyemxocdhjrfbmjfejrrfmdd e akgyaoxttrkvni vxqgpxkcb typ eyweewjalisycmfzswfl rgldvixsidaxylkpmxbcpaztwstoxagzoyfanyirrfkoz kottgvmygskm xo gxboxehqimw fwse sefrbtulfwxnckgaiiznqmwyvnef qg ofle hsaoddvbfxnlcgpuqiatbauvipiucqndvgkttlhxdhyxwp lstrqztkzjimxdwkwtmfozjpeymvdhshjqbtdbrrgjtewxaayvezzpnooru nuixccquovfdmyr  zcbswogsyftynugqbmeullg rklwwlq wveesbhevslyytfzbmtjltl pqcfswmyzyerjpe pfiwrkixycrdeliuiwgbcqmmx  qkcfevuqjajarnckzfuftvoboojhsococpyitirttoasijqpbrbtwpxilgsbtwvjoxptthwcsgswh";
	String testText4 = "1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890";
	String testText3 = "flickers-barely apparent in the roots that cannot move toward comforting ripples- dethorned by thesedamp traces seeping out their stubborn apologies- what i would not give to give once more- in a soilnot my own with real toes pushing past a brushwoodcarving or the begging but you will not release mecannot release me- this in the fruits that rot- anunheard silence that he will know though you couldhave guessed it and if I could let my hair flow inhis light unglared by my father's reflecting then perhaps I would not fear the fixedness not welcomethe parching- beside the river men dream of boats,but women dream of deserts- this is landed this isgrounded is scorched is shadowed is is without himin my branches I mean arms but he still shines andI still glitter with you- prolonged- fragmented- afragment of briefness in the swelling that filtersthat eludes that I cannot run so my mind runs and-briefly this my twigs break in weaving- please godApollo just sing to me sing to me to me to me to- ";

	/**
	 * Per-cell wave state, indexed through xy: displacement, its rate of change, and the
	 * acceleration computed by updAcc.
	 */
	float[] pos, vel, acc;
	int dX, dY;

	public void setup() {
		size(1024, 800);
		textFont(BASEFONT);
		textAlign(CENTER, CENTER);
		loadSounds();
		frameRate(60);
		noCursor();

		pos = new float[LINES * SYMS];
		vel = new float[LINES * SYMS];
		acc = new float[LINES * SYMS];
		fullText = testText3.toCharArray();
		// A length mismatch only prints a message; setup carries on with whatever text was loaded.
		if (fullText.length != LINES * SYMS)
			println("ERROR: DIMENSION MISMATCH ON INPUT TEXT");

		// Horizontal and vertical spacing in pixels between grid cells, used by draw.
		dX = 12;
		dY = 30;
	}

	private void updPos() {
		float norm = 0; //euclidean norm
		for (int i = 0; i < LINES * SYMS; i++) {
			pos[i] += vel[i];
			norm += (pos[i] * pos[i]);
		}

		norm = (float) Math.sqrt(norm);
		// Clamping to at least 1 keeps an all-zero grid at zero instead of dividing by zero.
		norm = max(1, norm);

		// renormalize and decay exponentially since the last key press
		for (int i = 0; i < LINES * SYMS; i++) {
			// Rescales the grid so its norm is 255 * SYMS = 12750, then divides by e to the power
			// of frames since the last press over 45. A lone nonzero cell becomes ±12750, and 45
			// frames after a press every value is about 0.37 of its rescaled size.
			pos[i] = 255 * SYMS * pos[i] / norm / (float) Math.exp( (frameCount - lastInp) / 45f);
		}
		
	}

	private void updVel() {
		for (int i = 0; i < LINES * SYMS; i++) {
			// Uses the accelerations from the previous frame, since draw calls updAcc last.
			vel[i] += acc[i];
		}
	}

	// flat index of row i, column j
	private int xy(int i, int j) {
		// For example, row 2, column 3 maps to 2 * 50 + 3 = 103.
		return i * SYMS + j;
	}
	
	public void keyPressed() {
		String soundKey = Character.toString(key);

		// Punctuation and space are renamed to match the names in allChars; any other key, such as
		// an uppercase letter or a digit, has no entry in alphaNum and plays nothing.
		if (soundKey.equals(",")) {
			soundKey = "comma";
		}
		if (soundKey.equals("'")) {
			soundKey = "quote";
		}
		if (soundKey.equals("-")) {
			soundKey = "dash";
		}
		if (soundKey.equals(" ")) {
			soundKey = "space";
		}


		if (alphaNum.containsKey(soundKey)) {
			allSounds.get(alphaNum.get(soundKey)).play();
		}
		
		// reset cells whose position has fallen below the threshold
		for (int i = 0; i < LINES * SYMS; i++) {
			// Negative displacements also pass this test, so troughs are zeroed along with every
			// other cell below 100.
			if (pos[i] < 100) {
				pos[i] = 0;
				vel[i] = 0;
				acc[i] = 0;
			}
		}
		// Restarting the decay clock brings the exp factor in updPos back to 1.
		lastInp = frameCount;
		
		// excite every cell showing the typed character
		for (int i = 0; i < LINES * SYMS; i++) {
			// The comparison is exact and case-sensitive, so typing 'a' excites only the lowercase
			// a cells.
			if (key == fullText[i]) {
				pos[i] = 255;
			}
		}

	}

	private void updAcc() {

		// let's just model someone adding an external force to the pond, and
		// letting the ripples sort themselves out.
		for (int i = 0; i < LINES; i++) {
			for (int j = 0; j < SYMS; j++) {
				float yPrev, yNex;
				float xPrev, xNex;

				//terminate standing wave
				switch (i) {
				case 0:
					yPrev = 0;
					yNex = pos[xy(i + 1, j)];
					break;
				
				case LINES - 1:
					yPrev = pos[xy(i - 1, j)];
					yNex = 0;
					break;
				default:
					yPrev = pos[xy(i - 1, j)];
					yNex = pos[xy(i + 1, j)];
					break;
				}
				
				switch (j) {
				case 0:
					xPrev = 0;
					xNex = pos[xy(i, j + 1)];
					break;
				
				case SYMS - 1:
					xPrev = pos[xy(i, j - 1)];
					xNex = 0;
					break;
				default:
					xPrev = pos[xy(i, j - 1)];
					xNex = pos[xy(i, j + 1)];
					break;
				}

				
				// Discrete Laplacian, the sum of four neighbours minus four times the cell; a lone
				// cell at 255 with zero neighbours gets -1020, while each of its neighbours gets
				// +255.
				acc[xy(i, j)] = xPrev + xNex + yPrev + yNex;
				acc[xy(i, j)] -= 4f * pos[xy(i, j)];
			}
		}
	}

	public void draw() {
		float curAlph = 0;
		background(0);

		for (int i = 0; i < LINES; i++) {
			for (int j = 0; j < SYMS; j++) {
				// Displacements under 30 in magnitude are invisible; otherwise the magnitude
				// itself becomes the alpha.
				if (abs(pos[xy(i, j)]) < 30) curAlph = 0;
				else curAlph = abs(pos[xy(i, j)]);
				if (abs(vel[xy(i, j)]) > 50 && abs(pos[xy(i, j)]) > 5)
					curAlph = 15f + 240f * curAlph / 255f;
				if (curAlph < 30) curAlph = 0;

				fill(255, curAlph);
				// Cell centres start at (212, 100) and step by dX and dY, so the last column sits
				// at x = 212 + 12 * 49 = 800 and the last row at y = 100 + 30 * 19 = 670.
				text(fullText[xy(i, j)], 212f + (dX * j), 100f + (dY * i));

			}
		}

		// Order matters: positions advance with the previous velocity, then velocity takes the
		// previous acceleration, and only then are accelerations recomputed from the new
		// positions.
		updPos();
		updVel();
		updAcc();
	}

	public static void main(String args[]) {
		// Launches the sketch full-screen in present mode without the stop button.
		PApplet.main(new String[] { "--present", "--hide-stop",
				"elratix.Elratix" });
	}
}
