package androidx.databinding;

/**
 * The app's binding component: the data-binding compiler lists here the classes that hold
 * instance binding adapters. The app's layouts use none (their adapters are static), so the
 * component declares no getters.
 */
public interface DataBindingComponent {
}
