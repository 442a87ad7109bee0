/*
 * Turns a ChangePath into a colon-separated string of change-type token, file flag and raw path,
 * and parses such strings back. Each instance builds a type-to-token dictionary and its reverse,
 * which serialize and deserialize use.
 */
package com.mathworks.cmlink.util.change;

import com.mathworks.toolbox.cmlinkutils.types.ChangeType;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class ChangeSerializer
{
    public static final String KEY = "change:ctpencoded";

    private static final String DELIMITER = ":";

    private final Map<ChangeType, String> fTypeTokenDictionary = generateNewTypeTokenDictionary();
    private final Map<String, ChangeType> fTokenTypeDictionary = reverse(fTypeTokenDictionary);

    public ChangeSerializer()
    {

    }

    /**
     * For example, an ADDED file "a/b.m" becomes "A:true:a/b.m". A change type with no token, such
     * as null, is written as "null".
     */
    public String serialize(final ChangePath changePath)
    {
        return convert(changePath.getChangeType())
            + DELIMITER
            + changePath.isFile()
            + DELIMITER
            + changePath.getRawPath();
    }

    /**
     * Only ADDED, DELETED and CHANGED have tokens.
     */
    private static Map<ChangeType, String> generateNewTypeTokenDictionary()
    {
        final Map<ChangeType, String> dictionary = new HashMap<ChangeType, String>();
        dictionary.put(ChangeType.ADDED,    "A");
        dictionary.put(ChangeType.DELETED,  "D");
        dictionary.put(ChangeType.CHANGED,  "M");
        return dictionary;
    }

    private String convert(final ChangeType changeType)
    {
        return fTypeTokenDictionary.get(changeType);
    }

    public ChangePath deserialize(final String cahnge)
    {
        final StringTokenizer tokenizer = new StringTokenizer(cahnge, DELIMITER);

        final String changeTypeToken = tokenizer.nextToken();
        final String isFileToken = tokenizer.nextToken();
        // nextToken("") returns all the rest of the string, starting with the colon after the
        // flag, which substring drops. Colons in the path are kept, so "A:true:C:/x" gives the
        // path "C:/x".
        final String pathToken = tokenizer.nextToken("").substring(DELIMITER.length());

        // A token not in the dictionary gives a null change type.
        ChangeType changeType = convert(changeTypeToken);
        // serialize() writes the flag as "true"/"false"
        boolean isFileFlag = isFileToken != null && (isFileToken.equals("1") || isFileToken.equals("true"));
        return new ChangePath(pathToken, changeType, isFileFlag);
    }

    private ChangeType convert(final String token)
    {
        return fTokenTypeDictionary.get(token);
    }

    /**
     * The tokens are distinct, so no entry overwrites another when the map is inverted.
     */
    private Map<String, ChangeType> reverse(final Map<ChangeType, String> dictionary)
    {
        final Map<String, ChangeType> reversed = new HashMap<String, ChangeType>();

        for (Map.Entry<ChangeType, String> entry : dictionary.entrySet()) {
            reversed.put(entry.getValue(), entry.getKey());
        }

        return reversed;
    }
}
