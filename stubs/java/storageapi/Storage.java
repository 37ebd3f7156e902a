// Stand-in for the vendor card SDK's storage interface (storageapi.Storage). No members: nothing
// here calls any.
package storageapi;

public interface Storage {
}
