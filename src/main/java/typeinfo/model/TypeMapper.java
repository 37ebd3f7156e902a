/*
 * Declares naming and value resolution for e_2 descriptors, plus transformation, argument setting
 * and merging of E_2 types.
 */
package typeinfo.model;

import java.util.Collection;

import k5.E_2;
import t4.e_2;

public interface TypeMapper {
    String getDisplayName(e_2 typeInfo);

    String getTypeName(e_2 typeInfo);

    Object resolveValue(e_2 typeInfo);

    E_2 transformType(E_2 type);

    void setTypeArgument(E_2 type, e_2 typeInfo);

    E_2 mergeTypes(Collection types);
}
