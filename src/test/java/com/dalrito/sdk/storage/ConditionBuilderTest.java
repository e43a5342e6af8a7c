package com.dalrito.sdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ConditionBuilderTest {

    @Test
    public void buildsConditionsJoinedWithAnd() {
        assertEquals("_id=7", ConditionBuilder.equalsSql("_id", 7));
        assertEquals("a='it''s' AND t<=5 AND id IN (1, 2)", ConditionBuilder.newBuilder()
                .equalsString("a", "it's").and().lessOrEqual("t", 5).and()
                .inList("id", List.of(1, 2, 3).iterator(), 2).toString());
        assertEquals("id IN (1) AND 0=1 AND 0=1", ConditionBuilder.newBuilder()
                .inList("id", List.of(1).iterator(), 5).and()
                .inList("id", Collections.emptyIterator(), 5).and()
                .inList("id", List.of(1).iterator(), 0).toString());
        assertThrows(IllegalStateException.class,
                () -> ConditionBuilder.newBuilder().equalsInt("a", 1).and().toString());
    }
}
