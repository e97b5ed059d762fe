package com.alvolio.pos.printing;

/**
 * The language and paper size a Star receipt is laid out for.
 */
public class ILocalizeReceipts {
    private final int mLanguage;
    private final int mPaperSize;

    private ILocalizeReceipts(int language, int paperSize) {
        mLanguage = language;
        mPaperSize = paperSize;
    }

    public static ILocalizeReceipts createLocalizeReceipts(int language, int paperSize) {
        return new ILocalizeReceipts(language, paperSize);
    }
}
