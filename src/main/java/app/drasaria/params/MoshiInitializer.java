/*
 * Builds the Moshi instance that ParamConverter's lazy holder hands out, registering the Kotlin
 * reflection adapter factory; invoke runs only when that holder is first read.
 */
package app.drasaria.params;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MoshiInitializer extends Lambda<Moshi> implements Function0<Moshi> {
    public static final MoshiInitializer INSTANCE = new MoshiInitializer();

    MoshiInitializer() {
        super(0);
    }

    @Override
    public final Moshi invoke() {
        return new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build();
    }
}
