/*
 * Fixed user-facing Chinese text kept as public static fields: a list of gameplay hint sentences,
 * a loading label, shop prompts about price, coins and purchase results, pause and quit prompts,
 * and messages for locked levels, missing saves and starting a new game.
 */
package unnamed;

public final class GameStrings {
	public static String[] tips = {"问号箱子推碎后会掉落食物、金币或魔法炸弹。", 
		                           "生命可以在商店中购买。",
		                           "商店中购买获得的魔法炸弹可以通过按5键或者中键释放。",
		                           "商店中的魔法鞋子可以永久增加主角的移动速度。",
		                           "每一关都有隐藏的大食物，推碎一定数量的箱子后就会出现。",
		                           "邪恶巫师可以全地图进行传送，还能够推动箱子。",
		                           "火焰鸡可以横向喷吐火焰，被火焰喷到就会扣除1个生命。",
		                           "怪物在经过一段时间之后就会愤怒，移动速度大大提高。",
		                           "开始新游戏时有3个生命，3个生命全部扣除完则游戏失败。"};
	public static String loadingText = "加载中";
	/**
	 * One row holding the pair of music labels, index 0 for on and 1 for off.
	 */
	public static String[][] musicLabels = {{"音乐: 开", "音乐: 关"}};
	public static String quitConfirm = "是否退出？";
	public static String qqCenterConfirm = "是否进入QQ游戏中心？";
	public static String buySuccess = "购买成功!";
	public static String buyZeroError = "购买数量不能为零!";
	public static String priceLabel = "价格:";
	public static String coinUnit = "金币。";
	public static String notEnoughCoins = "金币数量不足!";
	public static String alreadyOwned = "你已经购买了该物品!";
	public static String pausedText = "游戏暂停中...";
	public static String continueText = "继续";
	public static String levelLocked = "未开通该关";
	/**
	 * These three messages are each wrapped in a one-element array.
	 */
	public static String[] noSaves = {"没有存档"};
	public static String[] newGameConfirm = {"新游戏会清除掉以前剧情模式的游戏记录，确定开始新游戏吗？"};
	public static String[] tooWeakHint = {"很可惜，你还没有达到自由挑战的水平呢！如果想证明你的实力的话，将剧情模式的10个关卡都突破了吧！"};
}
