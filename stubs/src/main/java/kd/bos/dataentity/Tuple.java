/* Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.Tuple: a pair with public fields item1 and item2. */
package kd.bos.dataentity;

public class Tuple<T1, T2> {
    public T1 item1;
    public T2 item2;

    public Tuple(T1 item1, T2 item2) {
        this.item1 = item1;
        this.item2 = item2;
    }
}
