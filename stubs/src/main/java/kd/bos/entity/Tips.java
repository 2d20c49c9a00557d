/* Stand-in for the Kingdee Cosmic platform class kd.bos.entity.Tips: the tip shown beside a control; only carried from a column description to its control here. */
package kd.bos.entity;

import java.io.Serializable;

public class Tips implements Serializable {
    private static final long serialVersionUID = 1L;
}
