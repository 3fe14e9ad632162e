/*
 * Holds a rank n and a text portion; subclasses build each line through newLigneDeMetro(rank),
 * which receives n.
 */
package metro.lib;

public abstract class AbstractLigneDeMetroFactory {

    protected final int n;
    protected final String portion;

    public AbstractLigneDeMetroFactory(int n, String portion) {
        this.n = n;
        this.portion = portion;
    }

    public LigneDeMetro newLigneDeMetro() {
        return newLigneDeMetro(n);
    }

    public String getId() {
        // The id joins the two by concatenation, so n = 4 and portion "A" give "4A".
        return n + portion;
    }

    protected abstract LigneDeMetro newLigneDeMetro(int rank);
}
