/* Stand-in for the Kingdee Cosmic platform interface kd.bos.form.IClientViewProxy: the channel of commands to the client page (see ClientViewProxy for the stand-in's recording implementation). */
package kd.bos.form;

public interface IClientViewProxy {

    void invokeControlMethod(String key, String methodName, Object... args);
}
