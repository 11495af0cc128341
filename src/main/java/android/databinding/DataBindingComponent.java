package android.databinding;

/**
 * Written by hand: the data-binding compiler, which normally generates it, does not run in this
 * build. No binding adapter needs a component here.
 */
public interface DataBindingComponent {
}
