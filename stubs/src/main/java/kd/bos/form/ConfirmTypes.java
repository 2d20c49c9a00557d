/* Stand-in for the Kingdee Cosmic platform enum kd.bos.form.ConfirmTypes: the kind of a confirm box. */
package kd.bos.form;

public enum ConfirmTypes {
    Default,
    Save
}
