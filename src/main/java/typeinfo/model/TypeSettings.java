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
     * DEFAULT and IMMUTABLE must stay above the constants that use them as defaultType, because
     * static fields initialize in textual order and would otherwise pass null. Mask 1023 sets all
     * ten bits, so DEFAULT has exact, flexible and marked true and everything else false or null.
     */
    public static final TypeSettings DEFAULT = new TypeSettings(false, false, false, false, false, null, false, null, null, false, 1023, null);
    public static final TypeSettings IMMUTABLE = new TypeSettings(false, false, false, false, false, null, false, null, null, true, 511, null);
    public static final TypeSettings FLEXIBLE = new TypeSettings(false, true, false, false, false, null, false, null, null, false, 1021, null);
    /**
     * Mask 988 leaves bits 1, 2 and 32 clear. exact and flexible take the passed false,
     * defaultType is DEFAULT, and both projections default to DEFAULT as well.
     */
    public static final TypeSettings ABBREVIATED = new TypeSettings(false, false, false, false, false, DEFAULT, false, null, null, false, 988, null);
    public static final TypeSettings ABBREVIATED_IMMUTABLE = new TypeSettings(false, false, false, false, false, IMMUTABLE, false, null, null, true, 476, null);
    public static final TypeSettings FLEXIBLE_ABBREVIATED = new TypeSettings(false, true, false, false, false, DEFAULT, false, null, null, false, 988, null);
    public static final TypeSettings MARKED = new TypeSettings(false, false, false, true, false, DEFAULT, false, null, null, false, 983, null);
    /**
     * 919 also clears bit 64, so marked is false here while raw is true.
     */
    public static final TypeSettings MARKED_ABBREVIATED = new TypeSettings(false, false, false, true, false, DEFAULT, false, null, null, false, 919, null);
    public static final TypeSettings NULLABLE = new TypeSettings(false, false, true, false, false, DEFAULT, false, null, null, false, 984, null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    // Each set bit in the mask replaces the matching argument with its default; both projections default to the effective default type
    public /* synthetic */ TypeSettings(boolean z, boolean z2, boolean z3, boolean z4, boolean z5, TypeSettings typeSettings, boolean z6, TypeSettings typeSettings2, TypeSettings typeSettings3, boolean z7, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? true : z, (i & 2) != 0 ? true : z2, (i & 4) != 0 ? false : z3, (i & 8) != 0 ? false : z4, (i & 16) != 0 ? false : z5, (i & 32) != 0 ? null : typeSettings, (i & 64) != 0 ? true : z6, (i & 128) != 0 ? ((i & 32) != 0 ? null : typeSettings) : typeSettings2, (i & 256) != 0 ? ((i & 32) != 0 ? null : typeSettings) : typeSettings3, (i & 512) != 0 ? false : z7);
    }

    public TypeSettings(boolean z, boolean z2, boolean z3, boolean z4, boolean z5, TypeSettings typeSettings, boolean z6, TypeSettings typeSettings2, TypeSettings typeSettings3, boolean z7) {
        this.exact = z;
        this.flexible = z2;
        this.nullable = z3;
        this.raw = z4;
        this.annotated = z5;
        this.defaultType = typeSettings;
        this.marked = z6;
        this.inProjection = typeSettings2;
        this.outProjection = typeSettings3;
        this.immutable = z7;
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
     * When z is true, a nullable setting is returned unchanged. A missing projection falls back to
     * this instance, so DEFAULT projects to itself and ABBREVIATED projects to DEFAULT for every
     * variance.
     */
    public final TypeSettings projectByVariance(Variance variance, boolean z) {
        Intrinsics.checkNotNullParameter(variance, "effectiveVariance");
        if (z && this.nullable) {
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
                result = this.defaultType;
                break;
        }
        return result == null ? this : result;
    }

    /**
     * immutable is always reset to false, so IMMUTABLE.makeFlexible() is no longer immutable. All
     * other fields are carried over unchanged.
     */
    public final TypeSettings makeFlexible() {
        return new TypeSettings(this.exact, true, this.nullable, this.raw, this.annotated, this.defaultType, this.marked, this.inProjection, this.outProjection, false);
    }

}
