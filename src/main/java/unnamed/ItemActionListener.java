package unnamed;

/** Marks the screens that host video rows; it declares nothing. */
public interface ItemActionListener {
}
