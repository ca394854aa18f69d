/*
 * Fills bracketed tokens such as [name] in a template with values from a subclass's resolveToken;
 * render applies this instance's resolveToken.
 */
package util.codec;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Template
{
   
    /**
     * The non-greedy group makes "[a] and [b]" two tokens, a and b, rather than one.
     */
    static Pattern TOKEN_PATTERN=Pattern.compile( "\\[(.+?)\\]" );
    
    public static String replaceTokens(String template, Template values)
    {
        Matcher matcher = TOKEN_PATTERN.matcher(template);
        StringBuffer b = new StringBuffer();
        for( ; matcher.find(); ) {
            String value=values.resolveToken(matcher.group(1));
            if(value!=null) {
                // Appending the value directly instead of passing it as the replacement keeps any
                // $ or backslash in it literal. When resolveToken returns null the bracketed text
                // stays, because the next appendReplacement or appendTail copies it unchanged.
                matcher.appendReplacement( b, "" );
                b.append( value );
            }
        }
        matcher.appendTail(b);
        return b.toString();
    }

    public String render(String template)
    {
        return replaceTokens(template, this);
    }

    public abstract String resolveToken( String token );

}
