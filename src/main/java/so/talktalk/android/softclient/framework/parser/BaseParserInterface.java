/*
 * Callback that turns the raw text of a reply's data field into a list of objects.
 */
package so.talktalk.android.softclient.framework.parser;

import java.util.List;

public interface BaseParserInterface {
    public List<?> parserDataToObjectArray(String arraydata);
}
