/*
 * Loads level scripts and runs their event commands one line at a time. parseScript reads a
 * resource file and fills level data on the BoxScreen and GameMap. For each event, it wraps the
 * body of the root block in a Script and queues it on the TalkController. A Script runs from pos:
 * runCurrent parses the line at pos into command and args, acts on it, and returns whether the
 * next line may run without waiting. runIf and evalCondition handle if/else/endIf blocks and move
 * pos themselves; callers move on with skip and check hasMore.
 */
package unnamed;

public final class Script {

	/**
	 * Each pair is a start keyword and an end keyword; findBlock takes the pair's index as its
	 * type, so table2 is 3 and table1 is 4.
	 */
	private static final String[][] blockPairs = {{"init", "endInit"}, {"syn", "endSyn"}, {"while", "endWhile"}, {"table2", "endTable2"}, {"table1", "endTable1"}};
	/**
	 * The order matters: indexOfOperator scans from the end, and the switch in evalCondition uses
	 * these indices.
	 */
	private static String[] operators = {"=", ">", "<", ">=", "<=", "!="};
	public int pos;
	/**
	 * trigger and loop are copied from the event header in parseScript.
	 */
	public int trigger;
	public boolean loop;
	private String[] lines;
	private BoxScreen game;
	private TalkController control;
	private String[] args;
	private String command;

	public Script(String[] lines, BoxScreen game) {
		this.lines = lines;
		this.game = game;
		pos = 0;
		control = game.talk;
	}

	public final void reset() {
		pos = 0;
	}

	public final boolean hasMore() {
		// True while pos still points at a line.
		return pos <= this.lines.length - 1;
	}

	/**
	 * An unknown name gives 0, the same value endControlKey stores to clear a pending key.
	 */
	private static final int keyCode(String key) {
		if (key.equals("left")) {
			return KeyListener.KEY_LEFT;
		}
		if (key.equals("right")) {
			return KeyListener.KEY_RIGHT;
		}
		if (key.equals("up")) {
			return KeyListener.KEY_UP;
		}
		if (key.equals("down")) {
			return KeyListener.KEY_DOWN;
		}
		if (key.equals("keyC")) {
			return KeyListener.KEY_C;
		}
		if (key.equals("keyA")) {
			return KeyListener.KEY_A;
		}
		if (key.equals("keyB")) {
			return KeyListener.KEY_B;
		}
		return 0;
	}

	/**
	 * Returns false when the script must pause (a talk, a prompt, a key wait, a menu change) and
	 * true otherwise. Unknown commands are printed and return true.
	 */
	public final boolean runCurrent() {
		parseCommand(this.lines[pos]);
		System.out.println("runRoot" + command);
		if (command.startsWith("if")) {
			return runIf();
		}
		if (command.equals("buyGame")) {
			// The prompt is skipped when soundOn, paused or completed is set. Otherwise note 0 is
			// shown and talking stops.
			if (GameScreen.soundOn || game.gameContext.paused || GameMain.isCompleted()) {
				return true;
			} else {
				game.loadNote(0);
				this.control.talking = false;
				return false;
			}
		}
		if (command.equals("setSkip")) {
			return true;
		}
		if (command.equals("controlKey")) {
			// Stops talking and records the key the player must press; endControlKey later clears
			// it to 0.
			this.game.talk.pendingKey = keyCode(args[0]);
			this.game.talk.talking = false;
			return false;
		}
		if (command.equals("goShop")) {
			this.game.talk.talking = false;
			this.game.showShop();
			return true;
		}
		if (command.equals("errorTip")) {
			this.game.talk.text = args[0];
			return true;
		}
		if (command.equals("pressKey")) {
			this.game.handleKeyPress(keyCode(args[0]));
			return true;
		}
		if (command.equals("endControlKey")) {
			this.game.talk.pendingKey = 0;
			return true;
		}
		if (command.equals("addCoin")) {
			GameMain.addMoney(Integer.parseInt(args[0]));
			return true;
		}
		if (command.equals("hide")) {
			this.game.talk.waiting = args[0].equals("true");
			return true;
		}
		if (command.equals("blank") || command.equals("black")) {
			// An argument of "0" hides the screen; any other argument shows it.
			GameMain.hideScreen = args[0].equals("0");
			return true;
		}
		if (command.equals("repaint")) {
			GameMain.setTransition(false, true);
			return true;
		}
		if (command.equals("talk")) {
			// talk needs three arguments, and the third is read as a boolean.
			this.game.gameContext.startTalk(control, args[0], args[1], args[2].equals("true"));
			return false;
		}
		if (command.equals("drawImg")) {
			this.game.talk.showImage(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]));
			return true;
		}
		if (command.equals("delImg")) {
			this.game.talk.clearImage();
			return true;
		}
		if (command.equals("changeLevel")) {
			return true;
		}
		if (command.equals("tip")) {
			return false;
		}
		if (command.equals("moveWin")) {
			return false;
		}
		// setMapPoint, playSprite and endSprite do nothing and fall through to return true.
		if (command.equals("setMapPoint")) {

		} else if (command.equals("backMenu")) {
			GameScreen.showMainMenu(1);
			return false;
		} else if (command.equals("playSprite")) {

		} else if (command.equals("endSprite")) {

		} else if (command.equals("setTextBox")) {
			return false;
		} else {
			System.out.println("error key " + command);
		}
		return true;
	}

	public final void skip(int offset) {
		pos += offset;
	}

	private final int indexOfOperator(String c) {
		// Two-character operators are tried first, so ">=" is not taken for ">".
		for (int i = operators.length - 1; i >= 0; i--) {
			if (c.startsWith(operators[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the lines strictly between the first line at or after start that begins with the
	 * pair's start keyword and the next line that begins with its end keyword, or null. A start
	 * with no end, or with the end on the very next line, is skipped and the search goes on.
	 * Example: table1 at 5, data at 6 and 7, endTable1 at 8 gives end = 8 and a block of 2 lines.
	 */
	public static final String[] findBlock(int type, String[] lines, int start) {
		if (lines == null) {
			return null;
		}
		int end = 0;
		for (int i = start; i < lines.length; i++) {
			if (lines[i].startsWith(blockPairs[type][0])) {
				int blockStart = i;
				end = i + 1;
				for (int j = end; j < lines.length; j++) {
					if (lines[j].startsWith(blockPairs[type][1])) {
						end = j;
						break;
					}
				}
				if (end - i < 2) {
					continue;// 此段脚本有问题
				}

				String[] block = new String[end - blockStart - 1];
				for (int j = 0; j < block.length; j++) {
					block[j] = lines[j + blockStart + 1];
				}
				return block;
			}
		}
		return null;
	}

	private static final String stripPrefix(String line, String tag) {
		// Drops the tag and one more character, taken to be '=': "trigger=3" gives "3".
		return line.substring(tag.length() + "=".length()).trim();
	}

	/**
	 * The loop increments i in its condition, so a continue still moves on by one line. A branch
	 * that sets i to the last line it used relies on that increment to pass it.
	 */
	public static final void parseScript(String path, GameMap map) {
		int i = 0;
		int blankStart = 0;
		int trigger = 0;
		BoxScreen game = map.gameCanvas;
		boolean loop = false;
		String[] lines = null;
		Script event = null;
		ResourceReader reader;
		try {
			reader = ResourceReader.open(path);
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		if (reader == null || (lines = reader.getLines()) == null) {
			return;
		}
		do {
			// While paused, only the event line itself is skipped; the lines after it are then
			// read as ordinary lines.
			if (lines[i].startsWith("event")) {
				if (game.gameContext.paused) {
					continue;
				}
				int rootEnd = i + 1;
				int rootStart = i + 1;
				// Reads header keys until endEvent; root and endRoot mark the body. loop and
				// trigger are declared outside the loop, so an event without them keeps the
				// previous event's values.
				for (int j = i + 1; j < lines.length; j++) {
					if (lines[j].startsWith("id")) {
						Integer.parseInt(stripPrefix(lines[j], "id"));
					} else if (lines[j].startsWith("loop")) {
						loop = stripPrefix(lines[j], "loop").equals("true");
					} else if (lines[j].startsWith("trigger")) {
						trigger = Integer.parseInt(stripPrefix(lines[j], "trigger"));
					} else if (lines[j].startsWith("endRoot")) {
						rootEnd = j;
					} else if (lines[j].startsWith("root")) {
						rootStart = j;
					} else if (lines[j].startsWith("endEvent")) {
						i = j;
						break;
					}
				}

				// A root with no lines between root and endRoot makes no Script.
				if (rootEnd - rootStart < 2) {
					continue;
				}
				String[] content = new String[rootEnd - rootStart - 1];
				for (int j = 0; j < content.length; j++) {
					content[j] = lines[rootStart + j + 1];
				}
				event = new Script(content, game);
				event.trigger = trigger;
				event.loop = loop;
				i = rootEnd + 1;
				game.talk.addItem(event);

			} else if (lines[i].startsWith("player")) {
				game.game.tileCoords = DrawUtil.splitInts(stripPrefix(lines[i], "player"), ",");
			} else if (lines[i].startsWith("enemy")) {
				String[] results = DrawUtil.splitString(stripPrefix(lines[i], "enemy"), ",");
				// Each comma-separated entry is split on '|' into ints, and totalCount adds up the
				// second field: "1|3|0,2|5|0" gives 8.
				game.levelData = new int[results.length][3];
				game.totalCount = 0;
				for (int j = 0; j < results.length; j++) {
					game.levelData[j] = DrawUtil.splitInts(results[j], "|");
					game.totalCount += game.levelData[j][1];
				}
			} else if (lines[i].startsWith("anger")) {
				// Example: anger=5 stores 10000.
				game.game.timestamp = Integer.parseInt(stripPrefix(lines[i], "anger"))*2000;
			} else if (lines[i].startsWith("time")) {
				game.timeBonuses = DrawUtil.splitInts(stripPrefix(lines[i], "time"), ",");
			} else if (lines[i].startsWith("player")) {
				game.bonusLimit = Integer.parseInt(stripPrefix(lines[i], "player"));
			} else if (lines[i].startsWith("initSprite")) {
				DrawUtil.splitString(stripPrefix(lines[i], "initSprite"), ",");
				
			} else if (lines[i].startsWith("initImg")) {
				game.talk.preloadImage(stripPrefix(lines[i], "initImg"));
			} else if (lines[i].startsWith(blockPairs[4][0])) {//table1
				String[] block;
				if ((block = findBlock(4, lines, i)) == null) {
					continue;
				}
				// Each table1 row becomes a byte row; values outside the byte range wrap.
				byte[][] matrix = new byte[block.length][];
				for (int j = 0; j < block.length; j++) {
					int[] row = DrawUtil.splitInts(block[j], ",");
					matrix[j] = new byte[row.length];
					for (int k = 0; k < row.length; k++) {
						matrix[j][k] = (byte) row[k];
					}
				}
				map.loadMap(matrix);
				// The block starts at i, so i + length + 1 is the endTable1 line, which the loop
				// increment then passes.
				i = i + block.length + 1;
			} else if (lines[i].startsWith(blockPairs[3][0])) {//table2
				String[] block;
				if ((block = findBlock(3, lines, i)) == null) {
					continue;
				}
				for (int j = 0; j < block.length; j++) {
					int[] tileRow = DrawUtil.splitInts(block[j], ",");
					for (int k = 0; k < tileRow.length; k++) {
						// setTile is called with the value, the column k and the row j.
						map.setTile(tileRow[k], k, j);
					}
				}
				i = i + block.length + 1;
			}

		} while (++i < lines.length);
	}

	/**
	 * Evaluates the condition after "if " on the current line. If it is false, pos moves to an
	 * exact "else" line and runs commands up to "endIf", returning true if any of them did;
	 * reaching "endIf" first returns false. If it is true, commands run until "else" or "endIf",
	 * the else branch is skipped, and the result is that of the last command run. Either way pos
	 * ends on "endIf", and nested ifs move pos through runCurrent.
	 */
	public final boolean runIf() {
		boolean iterResult = false;
		int conStart = lines[pos].indexOf("if ");
		String cond = lines[pos].substring(conStart + 3);
		if (!evalCondition(cond)) {
			skip(1);
			while (hasMore()) {
				if (lines[pos].equals("else")) {
					skip(1);
					while (!lines[pos].equals("endIf")) {
						if (runCurrent()) {
							iterResult = true;
						}
						skip(1);
					}
					return iterResult;
				} else if (lines[pos].equals("endIf")) {
					return false;
				}
				skip(1);
			}
			return false;
		}
		skip(1);
		while (hasMore()) {
			if (runCurrent()) {
				iterResult = true;
			} else {
				iterResult = false;
			}
			skip(1);
			if (lines[pos].equals("else")) {
				skip(1);
				while (!lines[pos].equals("endIf")) {
					skip(1);
				}
				return iterResult;
			} else if (lines[pos].equals("endIf")) {
				break;
			}
		}
		return iterResult;
	}

	/**
	 * Expects a left side ending in ')', an operator, then a right side, as in "isBox()=true". If
	 * the right side evaluates to -100, "true" means left > 0, "false" means left <= 0, and
	 * anything else is parsed as an integer and compared with the operator. If both sides are
	 * functions, only equality is tested, whatever the operator. No operator gives false.
	 */
	public final boolean evalCondition(String line) {
		System.out.println("isCondition  " + line);
		int funcStart = line.indexOf(")");
		int op = indexOfOperator(line.substring(funcStart + 1, line.length()));
		if (op == -1) {
			return false;
		}

		int funcVal = evalFunction(line.substring(0, funcStart + 1));
		System.out.println(" getFunctionValue " + funcVal);
		// Skips past the operator: for ">=" it moves two characters past the ')'.
		String second = line.substring(funcStart + operators[op].length() + 1, line.length());
		int secondVal = evalFunction(second);
		System.out.println(" getFunctionValuevvvv " + secondVal);
		if (secondVal == -100) {
			if (second.equals("true")) {
				if (funcVal > 0) {
					return true;
				}
				return false;
			}
			if (second.equals("false")) {
				if (funcVal <= 0) {
					return true;
				}
				return false;
			}
			switch (op) {
				case 0 :
					if (Integer.parseInt(second) == funcVal) {
						return true;
					}
					return false;
				case 1 :
					if (funcVal > Integer.parseInt(second)) {
						return true;
					}
					return false;
				case 2 :
					if (funcVal < Integer.parseInt(second)) {
						return true;
					}
					return false;
				case 3 :
					if (funcVal >= Integer.parseInt(second)) {
						return true;
					}
					return false;
				case 4 :
					if (funcVal <= Integer.parseInt(second)) {
						return true;
					}
					return false;
				case 5 :
					if (funcVal != Integer.parseInt(second)) {
						return true;
					}
					return false;
			}
		} else if (funcVal == secondVal) {
			return true;
		}
		return false;
	}

	/**
	 * Returns -100 for text without parentheses, for unknown names and for getAiGrade; isBox gives
	 * 1 when GameScreen.soundOn is set and 0 otherwise.
	 */
	public final int evalFunction(String value) {
		value = value.trim();
		String funcName;
		String[] args;
		int openParen = value.indexOf("(");
		int closeParen = value.indexOf(")");

		if (openParen == -1 || closeParen == -1) {
			return -100;
		}
		funcName = value.substring(0, openParen);
		args = DrawUtil.splitString(value.substring(openParen + 1, closeParen), ",");
		if (funcName.equals("getAiGrade")) {
			return -100;
		} else if (funcName.equals("isBox")) {
			return GameScreen.soundOn ? 1 : 0;
		} else {
			return -100;
		}
	}

	/**
	 * "name:a,b" gives command "name" and args {"a","b"}. A line without a colon leaves args null,
	 * so commands that read args[0] need one.
	 */
	public final void parseCommand(String line) {
		String[] tokens;
		if ((tokens = DrawUtil.splitString(line, ":")).length < 2) {
			this.command = tokens[0];
			this.args = null;
			return;
		}
		this.command = tokens[0];
		this.args = DrawUtil.splitString(tokens[1], ",");
	}

}
