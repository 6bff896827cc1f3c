/*
 * Keeps enemy type records in a static table and searches it with findById. load fills the table
 * once from /res/data/enemy.txt and must run before findById can return anything. While the table
 * is still null, for example because count was 0 or less, each load call reads the file again.
 */
package unnamed;

/**
 * 敌人数据
 */
public final class EnemyData {
    public int id;
    public String name;
    public String imagePath;
    public String spritePath;
    public AnimatedSprite sprite;
    public int speed;

    private static EnemyData[] enemies;

    /**
     * Linear search; with duplicate ids the earliest row wins.
     */
    public static final EnemyData findById(int id) {
        if (enemies != null) {
            for (int i = 0; i < enemies.length; ++i) {
                if (enemies[i].id == id) {
                    return enemies[i];
                }
            }
        }
        return null;
    }

    public static final void load() {
        if (enemies == null) {
            ResourceReader res = ResourceReader.open("/res/data/enemy.txt");
        	int count = res.getInt("count");
        	if (count > 0) {
        		enemies = new EnemyData[count];
        		for (int i = 0; i < count; ++i) {
        			enemies[i] = new EnemyData();
        			// Row i is stored under the key "0", "1" and so on. Column 2 is not read.
        			// Columns 3 and 4 are base names, so boss becomes /res/boss.png and
        			// /res/boss.sprite.
        			String[] datas = res.getArray("" + i);
        			enemies[i].id = Integer.parseInt(datas[0]);
        			enemies[i].name = datas[1];
        			enemies[i].imagePath = "/res/" + datas[3] + ".png";
        			enemies[i].spritePath = "/res/" + datas[4]  + ".sprite";
        			enemies[i].sprite =  new AnimatedSprite(enemies[i].spritePath, enemies[i].imagePath);
        			enemies[i].speed =  Integer.parseInt(datas[5]);
        		}
        	}
        }
    }
}
