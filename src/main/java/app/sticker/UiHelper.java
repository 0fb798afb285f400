package app.sticker;

/**
 * Sticker helpers (the older StickerUtils).
 */
public final class UiHelper {
    private UiHelper() {
    }

    /**
     * Face, mark, object and simple packs are the small stickers (drawn at half size).
     */
    public static boolean isFaceOrObjectType(String pack) {
        return pack.contains("kakao_face") || pack.contains("mark") || pack.contains("object") || pack.contains("simple");
    }
}
