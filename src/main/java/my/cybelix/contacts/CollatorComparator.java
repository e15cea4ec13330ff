/*
 * Orders strings by locale collation at primary strength, so "e", "E" and "é" compare as equal.
 * ContactSectionIndexer uses it to match section letters and to order them.
 */
package my.cybelix.contacts;

import java.text.Collator;
import java.util.Comparator;

final class CollatorComparator implements Comparator
{
    private Collator collator;

    public CollatorComparator()
    {
        collator = Collator.getInstance();
        collator.setStrength(Collator.PRIMARY);
    }

    /**
     * Both arguments must be Strings. The result keeps the argument order, first against second.
     */
    @Override
    public final int compare(final Object first, final Object second)
    {
        String secondObj = ((String)first);
        String firstObj = ((String)second);
        return collator.compare(secondObj, firstObj);
    }
}
