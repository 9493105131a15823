package com.ellerex.puzzlegame.level_generation;

import android.content.Context;
import android.content.res.AssetManager;

import com.ellerex.puzzlegame.models.Bomb;
import com.ellerex.puzzlegame.models.BreakableBlock;
import com.ellerex.puzzlegame.models.Button;
import com.ellerex.puzzlegame.models.Fader;
import com.ellerex.puzzlegame.models.FaderSwitch;
import com.ellerex.puzzlegame.models.Flipper;
import com.ellerex.puzzlegame.models.FlipperSwitch;
import com.ellerex.puzzlegame.models.GeneratedLevelData;
import com.ellerex.puzzlegame.models.Key;
import com.ellerex.puzzlegame.models.Lock;
import com.ellerex.puzzlegame.models.PhysBlock;
import com.ellerex.puzzlegame.models.Speeder;
import com.ellerex.puzzlegame.models.Vector2f;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Responsible for reading xml files that contain level data information.
 */
public class XMLReader
{
    // used as input for the xml parser.
	AssetManager assetManager;

    // used to parse xml.
	XmlPullParserFactory parserFactory;

    // parses xml.
	XmlPullParser parser;

    /**
     * Instantiate the xml parser and initialize it with fields.
     * @param applicationContext
     * @throws XmlPullParserException
     */
	public XMLReader(Context applicationContext) throws XmlPullParserException
	{
        // initialize fields.
        parserFactory = XmlPullParserFactory.newInstance();
		assetManager = applicationContext.getAssets();
		// One parser is kept and reset for each file, so level reads must not overlap on the same
		// instance.
		parser = parserFactory.newPullParser();
        // With namespace processing off, tag names are matched exactly as written, including any
        // prefix.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
    }

    /**
     * Finds and reads the asset's level file for the corresponding world and level.
     * @param worldId The world id of the level to read.
     * @param levelId The level id of the level to read.
     * @param screenWidth The device's screen width.
     * @param screenHeight the device's screen height.
     * @return A GeneratedLevelData instance populated with Vector2f, Fader, FaderSwitch, FlipperSwitch, Flipper
     *         Speeder, PhysBlock, Lock, BreakableBlock, Key, Bomb, and Button objects.
     */
	public GeneratedLevelData readLevelXmlFile(int worldId, int levelId, int screenWidth, int screenHeight)
	{
		GeneratedLevelData levelData;

        // set the input for the xml parser to the level file found in assets.
        String filename = "level_" + worldId + "_" + levelId + ".xml";

		// For world 2, level 5 this opens "level_2_5.xml" from the assets folder. The stream is
		// closed when the try ends, whether the file parses or not.
		try (InputStream inStream = assetManager.open(filename))
		{
			// A null encoding lets the parser detect the encoding from the stream itself.
			parser.setInput(inStream, null);

            // parse the xml file.
			levelData = parseLevelXmlFile(screenWidth, screenHeight);
		}
		catch (Exception e)
		{
			// Any failure (missing asset, malformed XML, a non-numeric value) ends up here rather
			// than being thrown to the caller.
			e.printStackTrace();
			// Every array and position is null and max moves is 0, so callers must check for nulls
			// before using a level that failed to load.
			levelData = new GeneratedLevelData(null, null, null, null, null, null, null, null, null, null, null, null,
                    null, null, null, 0);
		}

        // return the GeneratedLevelData instance initialized with the data read from the xml file.
		return levelData;
	}

    /**
     * Parses the xml level file for all level game objects.
     * @param screenWidth
     * @param screenHeight
     * @return A GeneratedLevelData instance that contains all of the level's game objects read from the xml file.
     * @throws XmlPullParserException
     * @throws IOException
     */
	private GeneratedLevelData parseLevelXmlFile(int screenWidth, int screenHeight) throws XmlPullParserException, IOException
	{
		// values to be recorded from the xml file that get put into the returned GeneratedLevelData instance.
        int maxMoves = 0;
        // Stays null if the file has no level_size, in which case every position is read without
        // an offset.
        Vector2f lvlSize = null;
		// Stays null if the file has no goal_pos.
		Vector2f goalPos = null;
		// Defaults to the origin if the file has no player_pos.
		Vector2f playerPos = new Vector2f(0,0);
		List<Vector2f> obstacles = new ArrayList<Vector2f>();

		List<Fader> faders = new ArrayList<Fader>();
		List<FaderSwitch> faderSwitches = new ArrayList<FaderSwitch>();
		List<FlipperSwitch> flipperSwitches = new ArrayList<FlipperSwitch>();
		List<Flipper> flippers = new ArrayList<Flipper>();
        List<Speeder> speeders = new ArrayList<Speeder>();
        List<PhysBlock> physBlocks = new ArrayList<PhysBlock>();

        List<Lock> locks = new ArrayList<Lock>();
        List<BreakableBlock> breakables = new ArrayList<BreakableBlock>();
        List<Key> keys = new ArrayList<Key>();
        List<Bomb> bombs = new ArrayList<Bomb>();
        List<Button> buttons = new ArrayList<Button>();

		// Right after setInput the event is START_DOCUMENT, so the loop starts before the first
		// tag.
		int event = parser.getEventType();
		// Empty means no object is being read, so stray child tags match no case and are ignored.
		String objectUnderConstruction = "";

		while (event != XmlPullParser.END_DOCUMENT)
		{
			if (event == XmlPullParser.START_TAG)
			{
				// Recognised object tags only record what is being built; their position data is
				// read when the first child tag is reached.
				switch (parser.getName())
				{
                    // Read straight from the tag's own text; Integer.parseInt does not strip
                    // whitespace, so padded text throws and the level falls back to the empty data
                    // below.
                    case "max_moves":
                        maxMoves = Integer.parseInt(parser.nextText());
                        // No default case matches "max_moves", so any child tags that follow it
                        // are ignored.
                        objectUnderConstruction = "max_moves";
                        break;
                    
                    case "level_size":
                        objectUnderConstruction = "level_size";
                        break;
                    
					case "goal_pos":
						objectUnderConstruction = "goal_pos";
						break;
						
					case "player_pos":
						objectUnderConstruction = "player_pos";
						break;
						
					case "obstacle_pos":
						objectUnderConstruction = "obstacle_pos";
						break;
						
					case "fader_out_pos":
						objectUnderConstruction = "fader_out_pos";
						break;
						
					case "fader_in_pos":
						objectUnderConstruction = "fader_in_pos";
						break;
						
					case "fader_switch_pos":
						objectUnderConstruction = "fader_switch_pos";
						break;
						
					case "flipper_l_pos":
						objectUnderConstruction = "flipper_l_pos";
						break;
						
					case "flipper_r_pos":
						objectUnderConstruction = "flipper_r_pos";
						break;
                        
                    case "flipper_u_pos":
                        objectUnderConstruction = "flipper_u_pos";
                        break;
                        
                    case "flipper_d_pos":
                        objectUnderConstruction = "flipper_d_pos";
                        break;

                    case "speeder_l_pos":
                        objectUnderConstruction = "speeder_l_pos";
                        break;

                    case "speeder_r_pos":
                        objectUnderConstruction = "speeder_r_pos";
                        break;

                    case "speeder_u_pos":
                        objectUnderConstruction = "speeder_u_pos";
                        break;

                    case "speeder_d_pos":
                        objectUnderConstruction = "speeder_d_pos";
                        break;
                        
					case "flipper_switch_pos":
						objectUnderConstruction = "flipper_switch_pos";
						break;

                    case "physics_block_pos":
                        objectUnderConstruction = "physics_block_pos";
                        break;

                    case "lock_pos":
                        objectUnderConstruction = "lock_pos";
                        break;

                    case "breakable_pos":
                        objectUnderConstruction = "breakable_pos";
                        break;

                    case "key_pos":
                        objectUnderConstruction = "key_pos";
                        break;

                    case "bomb_pos":
                        objectUnderConstruction = "bomb_pos";
                        break;

                    case "button_pos":
                        objectUnderConstruction = "button_pos";
                        break;

                    // Reached for any tag not named above, which is treated as a child of the last
                    // recognised object tag; child tag names must therefore differ from every
                    // object tag name.
                    default:
                        // a child tag of the object whose data we are recording.
                        switch (objectUnderConstruction)
                        {
                            case "level_size":
                                // The two children of level_size are the level's width and height
                                // and are read with no offset, since they define the offset for
                                // everything else.
                                lvlSize = getVector2fFromObjectPos(event, screenWidth, screenHeight, null);
                                objectUnderConstruction = "";
                                break;

                            // Clearing the state here means any further children of this tag are
                            // skipped rather than read as a second position.
                            case "goal_pos":
                                // let us know the game object has been correctly identified.
                                objectUnderConstruction = "";

                                // get the pixel location of the object from the xml file and create the corresponding Vector2f.
                                goalPos = getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize);
                                break;

                            case "player_pos":
                                objectUnderConstruction = "";

                                // get the pixel location of the object from the xml file and create the corresponding Vector2f.
                                playerPos = getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize);
                                break;

                            case "obstacle_pos":
                                objectUnderConstruction = "";

                                // get the pixel location of the object from the xml file and create the corresponding Vector2f.
                                obstacles.add(getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize));
                                break;

                            // Unlike the single-value cases above, list cases leave the state set
                            // until the next recognised object tag resets it.
                            case "fader_out_pos":
                                // get the pixel location of the object from the xml file and create the corresponding Fader.
                                faders.add(new Fader(getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize), false));
                                break;

                            case "fader_in_pos":
                                // get the pixel location of the object from the xml file and create the corresponding Fader.
                                faders.add(new Fader(getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize), true));
                                break;

                            case "fader_switch_pos":
                                // get the pixel location of the object from the xml file and create the corresponding FaderSwitch.
                                faderSwitches.add(new FaderSwitch(getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize)));
                                break;

                            case "flipper_l_pos":
                                // get the pixel location of the object from the xml file and create the corresponding Flipper.
                                flippers.add(new Flipper(getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize), 'L'));
                                break;

                            case "flipper_r_pos":
                                // get the pixel location of the object from the xml file and create the corresponding Flipper.
                                flippers.add(new Flipper(getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize), 'R'));
                                break;

                            case "flipper_u_pos":
                                // get the pixel location of the object from the xml file and create the corresponding Flipper.
                                flippers.add(new Flipper(getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize), 'U'));
                                break;

                            case "flipper_d_pos":
                                // get the pixel location of the object from the xml file and create the corresponding Flipper.
                                flippers.add(new Flipper(getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize), 'D'));
                                break;

                            case "speeder_l_pos":
                                // get the pixel location of the object from the xml file and create the corresponding Speeder.
                                speeders.add(new Speeder(getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize), 'L'));
                                break;

                            case "speeder_r_pos":
                                // get the pixel location of the object from the xml file and create the corresponding Speeder.
                                speeders.add(new Speeder(getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize), 'R'));
                                break;

                            case "speeder_u_pos":
                                // get the pixel location of the object from the xml file and create the corresponding Speeder.
                                speeders.add(new Speeder(getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize), 'U'));
                                break;

                            case "speeder_d_pos":
                                // get the pixel location of the object from the xml file and create the corresponding Speeder.
                                speeders.add(new Speeder(getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize), 'D'));
                                break;

                            case "flipper_switch_pos":
                                // get the pixel location of the object from the xml file and create the corresponding FlipperSwitch.
                                flipperSwitches.add(new FlipperSwitch(getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize)));
                                break;

                            case "physics_block_pos":
                                // get the pixel location of the object from the xml file and create the corresponding PhysBlock.
                                physBlocks.add(new PhysBlock(getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize)));
                                break;

                            // The id is read before the position, so in the file the id child must
                            // precede the x and y children.
                            case "lock_pos":
                                // get the pixel location of the object from the xml file and create the corresponding Lock.
                                locks.add(new Lock(getIdFromObject(event), getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize)));
                                break;

                            case "breakable_pos":
                                // get the pixel location of the object from the xml file and create the corresponding BreakableBlock.
                                breakables.add(new BreakableBlock(getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize)));
                                break;

                            case "key_pos":
                                // get the pixel location of the object from the xml file and create the corresponding Key.
                                keys.add(new Key(getIdFromObject(event), getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize)));
                                break;

                            case "bomb_pos":
                                // get the pixel location of the object from the xml file and create the corresponding Bomb.
                                bombs.add(new Bomb(getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize)));
                                break;

                            case "button_pos":
                                // get the pixel location of the object from the xml file and create the corresponding Button.
                                buttons.add(new Button(getIdFromObject(event), getVector2fFromObjectPos(event, screenWidth, screenHeight, lvlSize)));
                                break;
                        }
                        break;
				}
			}
			// The helpers leave the parser on a child's end tag, so this moves on from there.
			event = parser.next(); // increments the event.
		}

        // arrays sized to hold the contents of the lists.
        Vector2f[] obs = new Vector2f[obstacles.size()];
        Fader[] fads = new Fader[faders.size()];
        FaderSwitch[] faderSwitchArr = new FaderSwitch[faderSwitches.size()];
        FlipperSwitch[] flipperSwitchArr = new FlipperSwitch[flipperSwitches.size()];
        Flipper[] flps = new Flipper[flippers.size()];
        Speeder[] spdrs = new Speeder[speeders.size()];
        PhysBlock[] phyBlks = new PhysBlock[physBlocks.size()];
        Lock[] lcks = new Lock[locks.size()];
        BreakableBlock[] brkblks = new BreakableBlock[breakables.size()];
        Key[] ks = new Key[keys.size()];
        Bomb[] bs = new Bomb[bombs.size()];
        Button[] bttns = new Button[buttons.size()];

        // convert the lists to arrays.
        obs = obstacles.toArray(obs);
        fads = faders.toArray(fads);
        faderSwitchArr = faderSwitches.toArray(faderSwitchArr);
        flipperSwitchArr = flipperSwitches.toArray(flipperSwitchArr);
        flps = flippers.toArray(flps);
        spdrs = speeders.toArray(spdrs);
        phyBlks = physBlocks.toArray(phyBlks);
        lcks = locks.toArray(lcks);
        brkblks = breakables.toArray(brkblks);
        ks = keys.toArray(ks);
        bs = bombs.toArray(bs);
        bttns = buttons.toArray(bttns);

        // Argument order must match the GeneratedLevelData constructor; lists with no entries
        // become empty arrays, not null.
        return new GeneratedLevelData(lvlSize, playerPos, goalPos, obs, fads, faderSwitchArr, flipperSwitchArr,
                                      flps, spdrs, phyBlks, lcks, brkblks, ks, bs, bttns, maxMoves);
	}

    /**
     * Records the text of the tag corresponding to the position of the current game object and creates a Vector2f for that game object.
     * @param event The current event.
     * @param screenWidth
     * @param screenHeight
     * @param lvlSize The level size used to offset the position, or null for no offset.
     * @return A Vector2f representing the position of the current game object.
     */
	private Vector2f getVector2fFromObjectPos(int event, int screenWidth, int screenHeight, Vector2f lvlSize) throws IOException, XmlPullParserException
	{
        // Offsets stay 0 when lvlSize is null, so positions read before level_size in the file
        // keep their raw coordinates.
        float xOffset = 0, yOffset = 0;

        // no offset when recording the level_size itself.
        if (lvlSize != null)
        {
            // center the level horizontally and place it 100 pixels above the vertical middle of the screen.
            xOffset = screenWidth / 2.0f - (lvlSize.getX()) / 2.0f;
            // For a 1080x1920 screen and a level of 800x600 the offsets are 540-400=140 and
            // 960-600-100=260, so the level's bottom edge sits at 860, 100 pixels above the
            // middle.
            yOffset = screenHeight / 2.0f - (lvlSize.getY()) - 100.0f;
        }

        // record the x position from the xml file.
		float x = xOffset + Float.parseFloat(parser.nextText());

        // get to the y position part of the xml file (pos has two children: x and y).
        event = parser.next();
        // The two next() calls assume exactly one whitespace text node between </x> and <y>; with
        // no whitespace the second call lands inside y and nextText throws, failing the whole
        // level load.
        event = parser.next();

        // record the y position from the xml file.
		float y = yOffset + Float.parseFloat(parser.nextText());

        // create the corresponding Vector2f and return it.
		return new Vector2f(x, y);
	}

    /**
     * Records the text of the tag corresponding to the id number of the current object.
     * @param event The current event.
     * @return An integer corresponding to the id of the current object.
     * @throws IOException
     * @throws XmlPullParserException
     */
    private int getIdFromObject(int event) throws IOException, XmlPullParserException
    {
        // record the id from the xml file, removing any whitespace around it.
        int id = Integer.parseInt(parser.nextText().replaceAll("\\s", ""));

        // move past the end tag on to the next tag.
        event = parser.next();
        // As with the position reader, this expects one whitespace node after </id>, so the id
        // child must come directly before the x and y children of the same object.
        event = parser.next();

        // The parser is left on the x child's start tag, ready for the position reader.
        return id;
    }
}
