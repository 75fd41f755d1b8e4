/*
 * Returns fixed Vietnamese interface strings, one static method each, with no state.
 */
package game;

/** The game's texts, in Vietnamese. */
public final class TextData {
    private TextData() {
    }

    /**
     * Returns a new array on every call, so a caller may change it; the three names run from the
     * lowest to the highest level.
     */
    public static String[] graphicLevelNames() { return new String[]{"Thấp", "Trung bình", "Cao"}; }
    public static String settingsTitle() { return "CÀI ĐẶT"; }
    public static String soundText() { return "Âm thanh"; }
    public static String vibrateText() { return "Rung"; }
    public static String graphicText() { return "Đồ họa"; }
    public static String effectText() { return "Hiệu ứng"; }
    public static String onText() { return "Bật"; }
    public static String offText() { return "Tắt"; }
    public static String registeredByOtherText() { return "Ô này đã có người khác đăng ký, bạn chưa thể rời đi."; }
    public static String notEnoughMoneyText() { return "Bạn không đủ xu để đăng ký."; }
    public static String waitingText() { return "Vui lòng chờ..."; }
    public static String cancel() { return "Hủy"; }
    /**
     * Both unit strings start with a space so they can follow a number directly, as in amount +
     * coinUnit().
     */
    public static String coinUnit() { return " xu"; }
    public static String gemUnit() { return " lượng"; }
    public static String buyText() { return "Mua"; }
    /**
     * Ends with a space so the account name can be appended.
     */
    public static String logoutPrompt() { return "Bạn muốn đăng xuất tài khoản "; }
    public static String agree() { return "Đồng ý"; }
    public static String later() { return "Để sau"; }
    public static String openLinkPrompt() { return "Bạn có muốn mở liên kết này không?"; }
    public static String noPlayers() { return "Phòng này chưa có người chơi nào."; }
    public static String upgradeRequested() { return "Đã gửi yêu cầu nâng cấp."; }
    public static String notEnoughGold() { return "Bạn không đủ vàng để nâng cấp."; }
}
