package pl.calmetix.zwierzaki;

/**
 * Marker interface based on {@link Callback}.
 */
public interface ActionListener extends Callback {

}
