package be.jalrato.daisyonlineandroid.app.core.player.misc;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.ParseInfo;

import io.reactivex.Maybe;

/**
 * The parse info of a content: the stored one, or else one made by reading all SMIL files of the
 * book, which is then stored with the content. Empty when the book is closed meanwhile.
 */
public class ParseInfoHelper {

    public static Maybe<ParseInfo> getParseInfo(AsyncDaisyBook book, Content content) {
        return Maybe.fromCallable(() -> {
            ParseInfo parseInfo = content.getParseInfo();
            if (parseInfo == null) {
                parseInfo = book.getBookParseInfo();
                if (parseInfo != null) {
                    content.setParseInfo(parseInfo);
                }
            }
            return parseInfo;
        });
    }
}
