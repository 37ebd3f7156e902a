/*
 * Holds an immutable set of type flags plus up to three linked settings used for default, in and
 * out projection. The preset constants are built through the masked constructor, whose set bits
 * override arguments. Presets link to DEFAULT or IMMUTABLE, so those two must be initialized
 * first. projectByVariance follows the link for a given variance, and makeFlexible returns a copy
 * with flexible set and immutable cleared.
 */
package typeinfo.model;

import kotlin.reflect.jvm.internal.impl.types.Variance;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TypeSettings {
    private final boolean exact;
    private final boolean flexible;
    private final boolean nullable;
    private final boolean raw;
    private final boolean annotated;
    private final TypeSettings defaultType;
    private final boolean marked;
    private final TypeSettings inProjection;
    private final TypeSettings outProjection;
    private final boolean immutable;
    public static final Companion Companion = new Companion(null);

    /**
     * Mask 1023 sets all ten bits, so exact, flexible and marked become true, the other flags
     * false, and every linked setting null.
     */
    public static final TypeSettings DEFAULT = new TypeSettings(false, false, false, false, false, null, false, null, null, false, 1023, null);
    /**
     * Mask 511 leaves bit 512 clear, so immutable stays true; otherwise it resolves like DEFAULT.
     */
    public static final TypeSettings IMMUTABLE = new TypeSettings(false, false, false, false, false, null, false, null, null, true, 511, null);
    public static final TypeSettings FLEXIBLE = new TypeSettings(false, true, false, false, false, null, false, null, null, false, 1021, null);
    /**
     * Mask 988 leaves bits 1, 2 and 32 clear: exact and flexible stay false, and DEFAULT becomes
     * the default, in and out setting; marked is still forced true.
     */
    public static final TypeSettings ABBREVIATED = new TypeSettings(false, false, false, false, false, DEFAULT, false, null, null, false, 988, null);
    public static final TypeSettings ABBREVIATED_IMMUTABLE = new TypeSettings(false, false, false, false, false, IMMUTABLE, false, null, null, true, 476, null);
    public static final TypeSettings FLEXIBLE_ABBREVIATED = new TypeSettings(false, true, false, false, false, DEFAULT, false, null, null, false, 988, null);
    /**
     * Mask 983 leaves bits 8 and 32 clear, so the raw argument stays true and DEFAULT is kept;
     * exact, flexible and marked are forced true.
     */
    public static final TypeSettings MARKED = new TypeSettings(false, false, false, true, false, DEFAULT, false, null, null, false, 983, null);
    public static final TypeSettings MARKED_ABBREVIATED = new TypeSettings(false, false, false, true, false, DEFAULT, false, null, null, false, 919, null);
    /**
     * Mask 984 leaves bits 1, 2, 4 and 32 clear, so nullable stays true while exact and flexible
     * stay false.
     */
    public static final TypeSettings NULLABLE = new TypeSettings(false, false, true, false, false, DEFAULT, false, null, null, false, 984, null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    // Each set bit in the mask replaces the matching argument with its default; both projections default to the effective default type
    public TypeSettings(boolean exact, boolean flexible, boolean nullable, boolean raw, boolean annotated, TypeSettings defaultType, boolean marked, TypeSettings inProjection, TypeSettings outProjection, boolean immutable, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? true : exact, (mask & 2) != 0 ? true : flexible, (mask & 4) != 0 ? false : nullable, (mask & 8) != 0 ? false : raw, (mask & 16) != 0 ? false : annotated, (mask & 32) != 0 ? null : defaultType, (mask & 64) != 0 ? true : marked, (mask & 128) != 0 ? ((mask & 32) != 0 ? null : defaultType) : inProjection, (mask & 256) != 0 ? ((mask & 32) != 0 ? null : defaultType) : outProjection, (mask & 512) != 0 ? false : immutable);
    }

    public TypeSettings(boolean exact, boolean flexible, boolean nullable, boolean raw, boolean annotated, TypeSettings defaultType, boolean marked, TypeSettings inProjection, TypeSettings outProjection, boolean immutable) {
        this.exact = exact;
        this.flexible = flexible;
        this.nullable = nullable;
        this.raw = raw;
        this.annotated = annotated;
        this.defaultType = defaultType;
        this.marked = marked;
        this.inProjection = inProjection;
        this.outProjection = outProjection;
        this.immutable = immutable;
    }

    public final boolean isMarked() {
        return this.marked;
    }

    public final boolean isImmutable() {
        return this.immutable;
    }

    public final boolean isFlexible() {
        return this.flexible;
    }

    public final boolean isExact() {
        return this.exact;
    }

    public final boolean isNullable() {
        return this.nullable;
    }

    /**
     * When keepNullable is true, a nullable setting is returned unchanged. A missing projection falls back to
     * this instance, so DEFAULT projects to itself and ABBREVIATED projects to DEFAULT for every
     * variance.
     */
    public final TypeSettings projectByVariance(Variance variance, boolean keepNullable) {
        Intrinsics.checkNotNullParameter(variance, "effectiveVariance");
        // With keepNullable false, NULLABLE still projects to DEFAULT.
        if (keepNullable && this.nullable) {
            return this;
        }
        TypeSettings result;
        switch (variance) {
            case IN_VARIANCE:
                result = this.inProjection;
                break;
            case OUT_VARIANCE:
                result = this.outProjection;
                break;
            default:
                // Any other variance, such as INVARIANT, takes the default setting.
                result = this.defaultType;
                break;
        }
        return result == null ? this : result;
    }

    public final TypeSettings makeFlexible() {
        // Passes the fields straight to the unmasked constructor with immutable forced false, so
        // IMMUTABLE.makeFlexible() is no longer immutable; the linked settings are shared by
        // reference.
        return new TypeSettings(this.exact, true, this.nullable, this.raw, this.annotated, this.defaultType, this.marked, this.inProjection, this.outProjection, false);
    }

}
