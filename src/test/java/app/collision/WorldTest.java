package app.collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import geom.fixed.FixedVector;

/**
 * Builds the world as GameScene, Player and Platform do: an 800x480 screen with the ground
 * segment at y 400, a 30x60 player box, circle hitboxes of radius 16 sharing the player's flag
 * bit, and frozen posts.
 */
public class WorldTest
{
   private static World gameWorld()
   {
      SegmentIndex extent = new SegmentIndex();
      // Ground from x 880 to -80 at y 400, then a wall up from it at x -80; both reach 80 past the
      // 800-wide screen, as setBounds(-80, 880) does.
      extent.addSegment(FixedVector.of(880, 400), FixedVector.of(-80, 400), (short) 2);
      extent.addSegment(FixedVector.of(-80, 400), FixedVector.of(-80, 0), (short) 2);
      extent.getExtent().setRestitution(0);
      extent.getExtent().setMass(409);
      World base = new World();
      base.setGravity(100);
      base.setLinearDamping(20);
      base.setSegments(extent);
      base.setBounds(-80, 880);
      // GameScene steps a copy of the prepared world.
      World world = new World(base);
      world.setRate(150);
      return world;
   }

   /**
    * Positions are fixed point with 12 fraction bits, so x 200 is stored as 200 << 12 = 819200.
    * The constructor's radius-10 shape is replaced right after, so it never matters.
    */
   private static SoftBody body(World world, Polygon shape, int x, int y, boolean enabled, int flag)
   {
      shape.setMass(409);
      shape.setRestitution(0);
      SoftBody b = new SoftBody(100, 100, Polygon.ofRadius(10), enabled);
      b.setShape(shape);
      // The player and its hitboxes (flag bit 1) don't spin.
      b.setSpinEnabled(flag != 1);
      b.setActive(enabled);
      b.setFlag(flag);
      b.getPosition().setXY(x << 12, y << 12);
      world.addBody(b);
      return b;
   }

   // A player hitbox: a circle of radius 16 that gravity leaves alone.
   private static SoftBody hitbox(World world, int x, int y)
   {
      SoftBody h = body(world, Polygon.ofRadius(16), x, y, true, 1);
      h.setActive(false);
      return h;
   }

   /**
    * Scans a's links up to the first null, which ends the list; the length check covers a full
    * array with no null.
    */
   private static boolean linked(SoftBody a, SoftBody b)
   {
      ContactPair[] links = a.getLinks();
      for (int i = 0; i < links.length && links[i] != null; i++)
         if (links[i].involves(b))
            return true;
      return false;
   }

   @Test
   public void bodiesComeToRestOnTheGroundAndFrozenPostsStayPut()
   {
      World world = gameWorld();
      SoftBody player = body(world, Polygon.ofRect(30, 60), 200, 330, true, 1);
      SoftBody hitbox = hitbox(world, 0, 0);
      SoftBody post = body(world, Polygon.ofRect(40, 100), 300, 430, false, 0);
      SoftBody tilted = body(world, Polygon.ofRect(40, 20), 600, 300, true, 2);
      // Starts tilted so the test can check that it settles flat.
      tilted.setAngle(5000000);

      for (int i = 0; i < 150; i++)
      {
         // The upper hitbox follows the player and overlaps its top, as Player.updateHitboxes does.
         hitbox.getPosition().setXY(player.getPosition().x, player.getPosition().y - (40 << 12));
         world.step();
      }

      // A 60-high box on ground at y 400 rests with its centre at 370; the 20-high tilted box
      // rests at 390.
      assertEquals(370.0, player.getPosition().y / 4096.0, 0.5);
      assertEquals(390.0, tilted.getPosition().y / 4096.0, 0.5);
      int angle = tilted.getAngle();
      // 105414356 is degrees(360) and 52707178 / 90 is degrees(2), so the box must lie within two
      // degrees of flat, measured either way round.
      assertTrue("settled flat: " + angle, Math.min(angle, 105414356 - angle) < 52707178 / 90);
      // The post was made with enabled false, so stepping must leave it exactly where it was
      // placed, with no tolerance.
      assertEquals(300 << 12, post.getPosition().x);
      assertEquals(430 << 12, post.getPosition().y);

      // The ground contact is stored in the player's links, and the list ends with null.
      ContactPair[] links = player.getLinks();
      assertTrue(links[0].involves(world.getSegments().getProbe()));
      assertTrue(links[0].involves(player));
      assertNull(links[1]);
      // The hitbox shares the player's flag bit, so the two never collide.
      assertTrue(!linked(player, hitbox) && !linked(hitbox, player));
   }

   @Test
   public void bodiesTouchingAPostGetAContactWithItEveryStep()
   {
      World world = gameWorld();
      // The post spans x 230 to 270 and the player 205 to 235, so they overlap by 5 pixels; the
      // front hitbox, radius 16 at x 230, reaches into the post too.
      SoftBody player = body(world, Polygon.ofRect(30, 60), 220, 370, true, 1);
      SoftBody front = hitbox(world, 230, 340);
      SoftBody post = body(world, Polygon.ofRect(40, 100), 250, 350, false, 0);

      for (int i = 0; i < 3; i++)
      {
         // Put back before every step so the overlap is the same each time and the contact must be
         // found again on each step.
         front.getPosition().setXY(230 << 12, 340 << 12);
         world.step();
         // A contact is recorded in the links of both bodies.
         assertTrue("step " + i, linked(front, post));
         assertTrue(linked(post, front));
      }
      // The post pushes the player back out of it and does not move.
      assertTrue(linked(player, post));
      assertTrue(player.getPosition().x < (220 << 12));
      assertEquals(250 << 12, post.getPosition().x);
      assertNotNull(player.getLinks()[0]);
   }

   @Test
   public void aCopiedWorldStepsCopiesOfTheBodiesOnTheCopiedGround()
   {
      World world = gameWorld();
      SoftBody box = body(world, Polygon.ofRect(30, 60), 200, 330, true, 2);
      World copy = new World(world);
      // The copy holds new body objects; stepping it must leave the originals unchanged.
      SoftBody copied = copy.bodies[0];
      assertTrue(copied != box);
      assertEquals(330 << 12, copied.getPosition().y);

      for (int i = 0; i < 150; i++)
         copy.step();
      assertEquals(370.0, copied.getPosition().y / 4096.0, 0.5);
      assertEquals(330 << 12, box.getPosition().y);
   }

   @Test
   public void aSinglePointContactJudgesConvergenceByItsOwnChange()
   {
      World world = gameWorld();
      // The 20-high box rests with its bottom on y 400, and the radius-16 ball at 384 touches the
      // ground too.
      SoftBody box = body(world, Polygon.ofRect(40, 20), 200, 390, true, 2);
      SoftBody ball = body(world, Polygon.ofRadius(16), 400, 384, true, 4);
      for (int i = 0; i < 60; i++)
         world.step();
      // There are two contacts, one per body with the ground; each is picked by the body it
      // involves, so the test does not rely on their order.
      ContactPair flat = world.contacts[0].involves(box) ? world.contacts[0] : world.contacts[1];
      ContactPair point = world.contacts[0].involves(ball) ? world.contacts[0] : world.contacts[1];
      assertTrue(!flat.isSinglePoint() && point.isSinglePoint());

      // The resting box converges; the ball, then driven into the ground, does not at once.
      assertTrue(flat.solveVelocity());
      // y grows downward, so this drives the ball into the ground.
      ball.velocity.setXY(0, 50 << 12);
      assertFalse(point.solveVelocity());
   }

   @Test
   public void aTiltedBoxGetsTheSameGroundContactAfterAnEdgeEdgeCollision()
   {
      World world = gameWorld();
      SoftBody left = body(world, Polygon.ofRect(20, 20), 100, 100, true, 2);
      // Centres 19 apart with width 20 overlap by one pixel along two parallel edges.
      SoftBody right = body(world, Polygon.ofRect(20, 20), 119, 100, true, 4);
      SoftBody tilted = body(world, Polygon.ofRect(40, 20), 300, 390, true, 8);
      tilted.setAngle(1000000);
      // 6000 is about 1.46 pixels at 4096 per pixel, pushing the lower corners below the ground
      // line.
      tilted.getPosition().y += 6000;
      tilted.refresh(0);
      // The edge-edge collision runs first; the ground contact below must come out as if it had
      // not.
      assertNotNull(PathSolver.collideBodies(left, right));

      // Both lower corners are below the ground; each contact point lies on it.
      ContactPair ground = PathSolver.collideWithProbeAt0(tilted, world.getSegments(), 0);
      // A tolerance of 16 is 1/256 of a pixel.
      assertEquals(400 << 12, ground.firstPoint.y, 16);
      assertEquals(400 << 12, ground.secondPoint.y, 16);
   }

   @Test
   public void aRodOfThreeCollinearPointsStepsLikeItsTwoEnds()
   {
      World world = gameWorld();
      // The middle point lies on the line between the ends, so both rods must fall exactly alike.
      SoftBody three = body(world, new Polygon(new FixedVector[] {
            FixedVector.of(-20, 0), FixedVector.of(0, 0), FixedVector.of(20, 0) }), 200, 380, true, 2);
      SoftBody two = body(world, new Polygon(new FixedVector[] {
            FixedVector.of(-20, 0), FixedVector.of(20, 0) }), 400, 380, true, 2);
      for (int i = 0; i < 30; i++)
         world.step();
      assertEquals(two.getPosition().y, three.getPosition().y);
   }
}
