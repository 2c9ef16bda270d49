// Stand-in for the interface the data binding compiler generates for an app (it is not part of the
// served databinding libraries, and no annotation processor runs in this build). The app and the
// chat SDK bind with static adapters only, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
