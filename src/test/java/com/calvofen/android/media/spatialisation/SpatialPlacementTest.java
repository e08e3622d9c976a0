package com.calvofen.android.media.spatialisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.calvofen.android.media.errors.SpatialAudioException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpatialPlacementTest {
  @Test
  public void individualPlacementsGivePositionsAroundTheListener() throws Exception {
    IndividualSpatialPlacement placement = new IndividualSpatialPlacement();
    placement.setSpatialEnvironment(new SpatialScale(1, 1, 1), new SpatialPosition(0, 1, 0),
      new SpatialPosition(0, 0, 1), new SpatialPosition(1, 0, 0));
    placement.setSpatialPosition(new SpatialPosition(1, 1, 0));
    placement.setSpatialPosition("u1", new SpatialPosition(4, 5, 0));

    assertEquals(5.0, placement.getSpatialPositions().get("u1").distance, 1e-9);
    assertTrue(placement.getChangedSpatialPositions().containsKey("u1"));
    placement.setSpatialPositionsUpdated(new String[] {"u1"});
    assertTrue(placement.getChangedSpatialPositions().isEmpty());

    assertThrows(SpatialAudioException.class, () -> placement.setSpatialEnvironment(new SpatialScale(0, 1, 1),
      new SpatialPosition(0, 1, 0), new SpatialPosition(0, 0, 1), new SpatialPosition(1, 0, 0)));
    placement.release();
    assertThrows(SpatialAudioException.class, placement::getSpatialPositions);
  }

  @Test
  public void aSharedPlacementKeepsItsPositionAndDirection() throws Exception {
    SharedSpatialPlacement placement = new SharedSpatialPlacement();
    placement.setSpatialPosition(new SpatialPosition(2, 3, 4));
    placement.setSpatialDirection(new SpatialDirection(0, 90, 0));

    assertEquals(3, placement.getSpatialPosition().y, 0);
    assertEquals(90, placement.getSpatialDirection().y, 0);
  }
}
