/* Stand-in for the Kingdee Cosmic platform class kd.bos.form.field.BasedataEdit: the edit (F7) control of a basedata field, with its batch-fill and multi-select switches. */
package kd.bos.form.field;

public class BasedataEdit extends FieldEdit {
    private boolean f7BatchFill = true;
    private boolean f7MultipleSelect = true;

    public boolean isF7BatchFill() {
        return f7BatchFill;
    }

    public void setF7BatchFill(boolean f7BatchFill) {
        this.f7BatchFill = f7BatchFill;
    }

    public boolean isF7MultipleSelect() {
        return f7MultipleSelect;
    }

    public void setF7MultipleSelect(boolean f7MultipleSelect) {
        this.f7MultipleSelect = f7MultipleSelect;
    }
}
