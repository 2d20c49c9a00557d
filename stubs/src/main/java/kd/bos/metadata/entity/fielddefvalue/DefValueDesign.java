/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.fielddefvalue.DefValueDesign: the designed default of a date field; only carried from a column description to its field here. */
package kd.bos.metadata.entity.fielddefvalue;

import java.io.Serializable;

public class DefValueDesign implements Serializable {
    private static final long serialVersionUID = 1L;
}
