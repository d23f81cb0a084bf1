// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 RecastInstance: an open recast window (casts left, ticks left, source, cast data) for a spell.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ICastDataSerializable;

public class RecastInstance {
    private final String spellId;
    private final int spellLevel;
    private final CastSource castSource;
    private final ICastDataSerializable castData;
    int remainingRecasts;
    int remainingTicks;

    public RecastInstance(String spellId, int spellLevel, int totalRecasts, int ticksToLive, CastSource castSource,
            ICastDataSerializable castData) {
        this.spellId = spellId;
        this.spellLevel = spellLevel;
        this.castSource = castSource;
        this.castData = castData;
        this.remainingRecasts = totalRecasts - 1;
        this.remainingTicks = ticksToLive;
    }

    public String getSpellId() {
        return spellId;
    }

    public int getSpellLevel() {
        return spellLevel;
    }

    public int getRemainingRecasts() {
        return remainingRecasts;
    }

    public int getTicksRemaining() {
        return remainingTicks;
    }

    public CastSource getCastSource() {
        return castSource;
    }

    public ICastDataSerializable getCastData() {
        return castData;
    }
}
