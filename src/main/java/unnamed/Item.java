/*
 * Holds the item table loaded from /res/data/item.txt and applies item effects. Category 4 items
 * are shop goods with a price, checked by canUse and bought through useItem, which records amount
 * times value in stage.deductedScore. Other categories carry a sprite and a drop chance and are
 * picked by findItemFor to spawn a MapUnit, and applyEffects applies their pickup codes. loadItems
 * must run before findById or findItemFor, since items stays null until then.
 */
package unnamed;

public final class Item {
    public int id;
    /**
     * Each row is an effect code followed by its argument, parsed from the a|b&c|d form in
     * loadItems.
     */
    public int[][] effects;
    public String name;
    public AnimatedSprite sprite;
    public int dropChance;
    public byte category;
    public int value;
    /**
     * Shared table filled by loadItems in file order.
     */
    private static Item[] items;
    public Item(int id, String descImg, String name, String imgFile, String sprFile, int[][] effects,int cost,byte category)
    {
        this.id=id;
        this.effects = effects;
        this.category = category;
        this.name = name;
        // Category 4 gets a price and no sprite; every other category gets a sprite and a drop
        // chance and keeps value 0, so useItem charges nothing for it.
        if(this.category == 4)
        {
            this.value = cost;
            // The price is appended to the display name: a cost of 20 gives name, newline,
            // priceLabel, 20, coinUnit.
            this.name+="\n"+GameStrings.priceLabel+value+GameStrings.coinUnit;
        }else
        {
            sprite = new AnimatedSprite(sprFile, imgFile);
            this.dropChance = cost;
        }
    }

    /**
     * Scans from the end, so with duplicate ids the last one loaded wins; returns null when no id
     * matches.
     */
    public static final Item findById(int id) {
        for (int i = items.length - 1; i >= 0; i--) {
            if (items[i].id == id) {
                return items[i];
            }
        }
        return null;
    }

    public static final void applyEffects(Soldier u, Item item, BoxScreen stage,int x, int y)
    {
        if(item.effects == null)
            return;
        for(int i=0;i<item.effects.length;i++)
        {
            int[] effect = item.effects[i];
            // Pickup codes: 1 coins, 2 score bonus, 6 one extra shot, 4 one extra life, 0 progress
            // by the argument, 3 fires; other codes are ignored.
            switch(effect[0])
            {
                case 1 : //add coin
                    stage.bonusScore+=effect[1];
                        stage.game.addRider( 0, x - 10, y - 10, effect[1]);
                     break;
                case 2 :
                    // Levels above 2 are rewritten to 0 in the shared effects array itself, so the
                    // item keeps level 0 from then on. Levels 0, 1 and 2 give 10, 30 and 50
                    // points; a negative level gives 10.
                    if(effect[1]>2)
                        effect[1]=0;
                    int bonus = 0;
                    stage.game.addRider( 1, x - 10, y + 10, effect[1]);
                    switch(effect[1])
                    {
                        case 0 :
                            bonus += 10;
                        break;
                        case 1 :
                            bonus += 30;
                        break;
                        case 2 :
                            bonus += 50;
                        break;
                        default:
                            bonus += 10;
                    }
                    stage.pendingScore+=bonus;
                break;

                case 6 :
                    u.shots++;
                    break;
                case 4 :
                    u.lives++;
                    break;
                case 0 :
                    u.gainProgress( effect[1] );
                break;
                
                case 3 :
                    u.fire();
                break;
            }
        }
    }
    
    public static final String useItem( Soldier u, Item item, BoxScreen stage, int amount )
    {
    	// Item 23 can be bought only once, tracked by GameMain.introShown; canUse also caps it at
    	// one per purchase.
    	if ( item.id == 23 && GameMain.introShown )
    	{
    		return GameStrings.alreadyOwned;
    	}
    	
        // Returns null on success and a message to show otherwise.
        if(!canUse( amount, item, stage.getScore() ) )
            return GameStrings.notEnoughCoins;

       
        if(item.effects != null)
        {
            for(int i=0;i<item.effects.length;i++)
            {
                int[] effect = item.effects[i];
                // Purchase codes differ from pickup codes: 5 adds shots and 4 lives, each scaled
                // by amount, 0 adds scaled progress, and 6 unlocks the intro and saves.
                switch(effect[0])
                {

                    case 5 :
                        u.shots+=amount*effect[1];
                        break;
                    case 4 :
                        u.lives+=amount*effect[1];
                        break;
                    case 0 :
                    	u.gainProgress( amount * effect[1] );
                    break;
                    
                    case 6: // intro
                    	GameMain.introShown = true;
                    	u.updateSpeed();
                    	GameMain.saveProgress();
                    break;
                }
            }
        }

        // The cost is recorded in deductedScore rather than taken from the score here: buying 3 at
        // value 20 adds 60.
        stage.deductedScore += amount * item.value;
        return null;
    }

    public static final boolean canUse( int amount, Item item, int score )
    {
        if ( item.id == 23 && amount > 1 )
    	{
        	return false;
    	}
           
        // Example: a score of 50 cannot buy 3 at value 20, since 60 is needed.
        if ( score < amount * item.value )
            return false;
            
        return true;
    }

    /**
     * Walks items in file order. The first item whose category is in types is rolled against its
     * dropChance. A failed roll moves on to the next item, and a pass, or any match when needChance is
     * false, returns a new MapUnit.
     */
    private static final MapUnit findItem( int[] types, boolean needChance, BoxScreen stage, int x, int y, boolean fake)
    {
        for(int i=0;i<items.length;i++)
        {
            for(int j=0;j<types.length;j++)
            {
                if(items[i].category!=types[j])
                {
                    continue;
                }
                // After the first type match the inner loop ends either way, so each item gets at
                // most one roll.
                if(!needChance||DrawUtil.chance(items[i].dropChance))
                {
                    return new MapUnit(stage, x, y, items[i], fake);
                }
                else
                {
                    break;
                }
            }
        }
        return null;
    }
    
    /**
     * The second pass ignores drop chance, so a result comes back whenever any item of those
     * categories exists, and null only when none does.
     */
    public static final MapUnit findItemFor( int[] types, BoxScreen stage, int x, int y, boolean fake) {
        MapUnit mu = findItem(types, true, stage, x, y, fake);
        if ( mu == null ) {
            mu = findItem(types, false, stage, x, y, fake);
        }
        return mu;
    }



    public static final void loadItems() {
        if(items!=null)
        {
            return;
        }
        ResourceReader rr = ResourceReader.open("/res/data/item.txt");
        // Expects a count key and entries keyed 0 to count-1, each with eight fields: id,
        // description image, name, image base, sprite base, effects or null, cost, category. With
        // a count of zero or less items stays null and a later call reads the file again.
        int amount = rr.getInt("count");
        if(amount<=0)
        {
            return;
        }
        items = new Item[amount];

        for(int i=0;i<amount;i++)
        {
            String[] dat = rr.getArray(""+i);
            int id = Integer.parseInt( dat[0] );
            String descImageFileName = dat[1];
            String name = dat[2];
            String imageFilename = "/res/item/"+dat[3]+".png";
            String spriteFilename = "/res/item/"+dat[4]+".sprite";
            String effectStrings = dat[5];
            int[][] effects = null;
            if(!effectStrings.equals("null"))
            {
                // Effects such as 1|5&4|1 become {{1,5},{4,1}}.
                String[] einfo = DrawUtil.splitString( effectStrings, "&");
                effects = new int[einfo.length][];

                for(int j=0;j<einfo.length;j++)
                {
                    effects[j]=DrawUtil.splitInts( einfo[j], "|");
                }
            }
            int cost = Integer.parseInt( dat[6] );
            byte category = Byte.parseByte(dat[7]);

            items[i] = new Item(id, descImageFileName, name, imageFilename, spriteFilename, effects, cost, category);
        }
    }
}
