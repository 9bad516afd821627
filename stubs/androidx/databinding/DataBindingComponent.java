// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime), which Maven
// Central does not serve and which the Android Gradle plugin normally brings: the app's binding
// adapters that need an instance. This app has none, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
