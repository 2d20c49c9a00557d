/* Stand-in for the Kingdee Cosmic platform interface kd.bos.entity.operate.result.IOperateInfo: one error or validation message of an operation, with the pk of the record it concerns. */
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();

    Object getPkValue();
}
