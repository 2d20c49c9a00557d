/* Stand-in for the Kingdee Cosmic platform class kd.bos.metadata.entity.commonfield.LargeTextField: a design-time large text field, a TextField with an editing mode ("summary" or "detail"). */
package kd.bos.metadata.entity.commonfield;

public class LargeTextField extends TextField {
    private String editingMode;

    public void setEditingMode(String editingMode) {
        this.editingMode = editingMode;
    }
}
