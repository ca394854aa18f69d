/*
 * Labels a value with the first EnumLabeler whose enum type matches it, or as "X-" plus its
 * toString().
 */
package labels;

public class CompositeLabeler implements Labeler {
    private EnumLabeler[] resolvers;
    public CompositeLabeler(EnumLabeler... pResolvers) {
        resolvers = pResolvers;
    }
    @Override
    public String label(Object pData) {
        for(EnumLabeler lResolver : resolvers)
            if(lResolver.matches(pData))
                return lResolver.label((Enum)pData);
        return "X-" + pData.toString();
    }
}
