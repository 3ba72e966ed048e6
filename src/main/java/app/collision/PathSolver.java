/*
 * Builds contact pairs for fixed-point 2D bodies using separating-axis tests between polygons,
 * single-point shapes read as circles of shape.radius, and line segments held in a SegmentIndex.
 * The entry points look up an existing pair and return null when it is awake. Otherwise they
 * dispatch on each (sub-)shape's point count to clipVertexContact, clipEdgeContact,
 * clipEdgeEdgeContact, clipSingle or clipSingleWithSpan. These project points onto candidate axes
 * with minSeparation or minSeparationPair, keep the least penetration in bestAxis and bestDepth,
 * orient that axis between the shapes, then pick the deepest one or two points with splitExtremes
 * and turn them into contact points through finishContact or clipTwoByTwo. All working state lives
 * in static fields, so calls must not overlap, and a returned vector is overwritten by the next
 * call. Products are shifted right by 12 bits, so 4096 stands for 1.0.
 */
package app.collision;

import geom.fixed.FixedVector;

public class PathSolver {
    /**
     * Per-point vectors indexed in step with the first and second point sets passed to the
     * projection helpers; their projections widen the gap that still counts as contact.
     * computeNormal and every clip routine reassign both before projecting.
     */
    private static FixedVector[] sidePointsA;
    private static FixedVector[] sidePointsB;
    /**
     * Shared scratch vectors; computeNormal and computeAxisFromEdges return one of them (bestAxis,
     * delta or basis), so a caller must copy the result before the next call.
     */
    private static FixedVector normal = new FixedVector();
    private static FixedVector origin = new FixedVector();
    private static FixedVector target = new FixedVector();
    private static FixedVector dirTmp = new FixedVector();
    private static FixedVector delta = new FixedVector();
    private static FixedVector basis = new FixedVector();
    /**
     * Axis with the least penetration found so far; the clip routines later flip it in place so it
     * faces between the shapes.
     */
    private static FixedVector bestAxis = new FixedVector();
    /**
     * Copy of the oriented axis given to newContact as the contact direction, and the probe
     * direction in scanEdgeRange when axisFromA is true.
     */
    private static FixedVector savedAxis = new FixedVector();
    private static FixedVector candidate = new FixedVector();
    private static FixedVector relative = new FixedVector();
    /**
     * Set by clipEdgeEdgeContact and clipSingleWithSpan: true when the chosen axis came from body
     * A's edges, false when from body B's or the segment's. scanEdgeRange only probes when its
     * fromA argument matches.
     */
    private static boolean axisFromA = false;
    /**
     * Penetration along bestAxis; Integer.MIN_VALUE means no axis has been taken yet. It also
     * raises the splitExtremes threshold and scales the scanEdgeRange probe.
     */
    private static int bestDepth = 0;
    /**
     * Filled by splitExtremes: slot 0 holds the deepest point of a side and slot 1 the runner-up,
     * with gaps[1] its projection distance behind slot 0. finishContact and clipTwoByTwo read
     * them, so splitExtremes must run first in the same call.
     */
    private static FixedVector[] candidatesA = new FixedVector[2];
    private static FixedVector[] candidatesB = new FixedVector[2];
    private static int[] gapsA = new int[2];
    private static int[] gapsB = new int[2];
    /**
     * Holds a segment's start and end so the range helpers can treat it as a two-point shape.
     */
    private static FixedVector[] segmentPoints = new FixedVector[2];

    /**
     * Side vectors used for a segment or a lone point, which have no pointMoves entries of their
     * own.
     */
    private static FixedVector[] backupPoints = new FixedVector[2];

    static {
        backupPoints[0] = new FixedVector();
        backupPoints[1] = new FixedVector();
    }

    /**
     * Signed distance from point to the nearest crossing between the probe segment and the edges of
     * points[from..to). The probe runs from point along ref scaled by bestDepth*1000. Returns 0 when
     * nothing crosses, and bestDepth unchanged when fromA does not match the axis owner.
     */
    private static final int scanEdgeRange(FixedVector point, boolean fromA, FixedVector[] points, int from, int to) {
        if (axisFromA == fromA) {
            origin.set(point);
            FixedVector ref;
            if (fromA) {
                ref = savedAxis;
            } else {
                ref = bestAxis;
            }
            // origin becomes the far end of the probe; the segment from point to origin is what
            // each edge is tested against.
            origin.addScaledVector(ref, bestDepth * 1000);
            FixedVector tgt = target;
            FixedVector tmp = dirTmp;
            int bestDist = -1;
            // prev starts at the last point, so the first pair tested is the closing edge from the
            // last point back to the first. An empty range leaves bestDist at -1 and returns 0.
            int prev = to - 1;
            int result = 0;
            // Signed distance to the nearest edge crossing of the probe segment
            for (; from < to; from++) {
                int dist;
                // tgt receives the crossing, which is then read as its offset from point.
                if (FixedVector.intersect(points[from], points[prev], point, origin, tgt)) {
                    tmp.set(point);
                    tmp.subtract(tgt);
                    dist = tmp.approxLength();
                    // -1 means no crossing yet, so the first hit is always taken; later hits
                    // replace it only when nearer.
                    if (bestDist == -1 || bestDist > dist) {
                        // Negative when the hit lies ahead of point along ref, positive when behind.
                        // The dot is shifted back by 12 bits to stay in fixed point.
                        result = (long)ref.x * tmp.x + (long)ref.y * tmp.y >> 12 > 0L ? -dist : dist;
                    } else {
                        dist = bestDist;
                    }
                } else {
                    dist = bestDist;
                }
                bestDist = dist;
                prev = from;
            }
            if (bestDist == -1) {
                result = 0;
            }
            return result;
        } else {
            return bestDepth;
        }
    }
    
    // Collects the one or two points lying deepest along dir
    private static int splitExtremes(FixedVector[] points, int from, int to, FixedVector dir, FixedVector[] outPts, int[] outGaps) {
        // Needs at least two points in [from, to). From here on, projB/idxB hold the smallest
        // projection and projA/idxA the next smallest.
        long projA = ((long)points[from].x * dir.x + (long)points[from].y * dir.y) >> 12;
        long projB = ((long)points[from + 1].x * dir.x + (long)points[from + 1].y * dir.y) >> 12;
        int idxA = from + 1;
        int idxB;
        // On a tie points[from] is kept as the smallest.
        if (projB < projA) {
            idxB = idxA;
            idxA = from;
        } else {
            idxB = from;
            long projC = projB;
            projB = projA;
            projA = projC;
        }

        int scan = from + 2;
        // Each further point either becomes the smallest (the old smallest moves to second), slots
        // in as second, or is dropped; the rotation at the loop end applies the choice. Example:
        // projections 5, 3, 8 end with 3 smallest and 5 second, gap 2.
        while (scan < to) {
            long projC = ((long)points[scan].x * dir.x + (long)points[scan].y * dir.y) >> 12;
            int idxC;
            if (projC < projB) {
                idxC = scan;
            } else if (projC < projA) {
                idxC = idxB;
                idxB = scan;
                long projD = projC;
                projC = projB;
                projB = projD;
            } else {
                projC = projB;
                projB = projA;
                idxC = idxB;
                idxB = idxA;
            }
            scan++;
            projA = projB;
            projB = projC;
            idxA = idxB;
            idxB = idxC;
        }

        // outGaps[1] is the depth gap to the second point; the second point counts only when that
        // gap is under max(16384, bestDepth), i.e. at least 4.0 units. Example: projections 100 and
        // 9000 give a gap of 8900 < 16384, so count is 2.
        outGaps[0] = 0;
        outPts[0] = points[idxB];
        int count;
        // The threshold grows with bestDepth, so a deep contact accepts a second point lying
        // further behind the first.
        if (projA < (int)projB + Math.max(16384, bestDepth)) {
            outGaps[1] = (int)(projA - projB);
            outPts[1] = points[idxA];
            count = 2;
        } else {
            count = 1;
        }

        return count;
    }

    // Penetration of a point range against a circle along axis; Integer.MIN_VALUE when they are apart
    private static long minSeparation(FixedVector[] points, int from, int to, FixedVector center, int radius, int sideIdx, FixedVector axis) {
        long negA = 0L;
        long negB = 0L;
        // hiA and loA track the largest and smallest projection along axis; the first point seeds
        // both, then re-enters the loop as its own minimum.
        long hiA = ((long)points[from].x * axis.x + (long)points[from].y * axis.y) >> 12;
        long loA = hiA;
        while (from < to) {
            long cur = ((long)points[from].x * axis.x + (long)points[from].y * axis.y) >> 12;
            long curSide = ((long)sidePointsA[from].x * axis.x + (long)sidePointsA[from].y * axis.y) >> 12;
            // At a new minimum negA takes that point's side projection only when it is negative
            // and otherwise keeps its earlier value, so negA stays at or below 0.
            if (cur <= loA) {
                if (curSide >= 0L) {
                    curSide = negA;
                }
            } else if (cur >= hiA) {
                if (curSide > 0L) {
                    hiA = cur;
                    cur = loA;
                    negB = curSide;
                    curSide = negA;
                } else {
                    hiA = cur;
                    curSide = negA;
                    cur = loA;
                }
            } else {
                cur = loA;
                curSide = negA;
            }
            from++;
            negA = curSide;
            loA = cur;
        }

        // The circle is projected as its centre ± radius; radius 0 treats center as a
        // point.
        long loB = (((long)center.x * axis.x + (long)center.y * axis.y) >> 12) - radius;
        long hiB = (((long)center.x * axis.x + (long)center.y * axis.y) >> 12) + radius;
        // The second side vector's projection is split into a negative part sideLo and a positive
        // part sideHi, the other part being 0.
        long sideHi = ((long)sidePointsB[sideIdx].x * axis.x + (long)sidePointsB[sideIdx].y * axis.y) >> 12;
        long sideLo;
        if (sideHi < 0L) {
            sideLo = sideHi;
            sideHi = 0L;
        } else {
            sideLo = 0L;
        }
        // Both limits are at most 0, so -limit is an allowance: gapA may reach max(-negA, sideHi)
        // and gapB may reach max(-sideLo, negB) and still count as touching.
        long limitA = Math.min(negA, -sideHi);
        long limitB = Math.min(sideLo, -negB);
        long gapA = loA - hiB;
        long gapB = loB - hiA;
        // Returns -max(gapA, gapB), the smaller overlap, which is negative when touching only
        // within the allowance. Example with zero side vectors: points at [0, 10] and centre 11
        // with radius 3 ([8, 14]) give gapA -14, gapB -2, result 2; centre 15 gives gapB 2 and
        // MIN_VALUE.
        return gapA <= -limitA && gapB <= -limitB ? (gapA > gapB ? -gapA : -gapB) : Integer.MIN_VALUE;
    }

    // Penetration of two point ranges along dir; Integer.MIN_VALUE when they are apart
    private static long minSeparationPair(FixedVector[] points, int from, int to, FixedVector[] points2, int from2, int to2, FixedVector dir) {
        long negA = 0L;
        long negB = 0L;
        long posA = 0L;
        long posB = 0L;
        // Same scan as minSeparation, run once per range: negA/negB keep negative side projections
        // seen at minima, posA/posB positive ones seen at maxima.
        long maxA = ((long)points[from].x * dir.x + (long)points[from].y * dir.y) >> 12;
        long minA = maxA;
        while (from < to) {
            long cur = ((long)points[from].x * dir.x + (long)points[from].y * dir.y) >> 12;
            long curSide = ((long)sidePointsA[from].x * dir.x + (long)sidePointsA[from].y * dir.y) >> 12;
            if (cur <= minA) {
                if (curSide >= 0L) {
                    curSide = negA;
                }
            } else if (cur >= maxA) {
                if (curSide > 0L) {
                    maxA = cur;
                    cur = minA;
                    posA = curSide;
                    curSide = negA;
                } else {
                    maxA = cur;
                    curSide = negA;
                    cur = minA;
                }
            } else {
                cur = minA;
                curSide = negA;
            }
            from++;
            negA = curSide;
            minA = cur;
        }
        long maxB = ((long)points2[from2].x * dir.x + (long)points2[from2].y * dir.y) >> 12;
        long minB = maxB;
        while (from2 < to2) {
            long cur2 = ((long)points2[from2].x * dir.x + (long)points2[from2].y * dir.y) >> 12;
            long curSide2 = ((long)sidePointsB[from2].x * dir.x + (long)sidePointsB[from2].y * dir.y) >> 12;
            if (cur2 <= minB) {
                if (curSide2 >= 0L) {
                    curSide2 = negB;
                }
            } else if (cur2 >= maxB) {
                if (curSide2 > 0L) {
                    maxB = cur2;
                    cur2 = minB;
                    posB = curSide2;
                    curSide2 = negB;
                } else {
                    maxB = cur2;
                    curSide2 = negB;
                    cur2 = minB;
                }
            } else {
                cur2 = minB;
                curSide2 = negB;
            }
            from2++;
            negB = curSide2;
            minB = cur2;
        }
        // Example with zero side vectors: A on [0, 10] and B on [8, 20] give gapA -20 and gapB -2,
        // so the result is 2, the overlap along dir.
        long limitA = Math.min(negA, -posB);
        long limitB = Math.min(negB, -posA);
        long gapA = minA - maxB;
        long gapB = minB - maxA;
        return (gapA > -limitA || gapB > -limitB) ? Integer.MIN_VALUE : (gapA > gapB ? -gapA : -gapB);
    }

    /**
     * Overlap of a point with the body. Polygon: the least-penetration edge normal scaled by
     * depth, pointing from the point towards the centroid side. Single point: the offset from the
     * point when within radius. Returns null when apart, or when it coincides with the centre.
     */
    protected static FixedVector computeNormal(SoftBody body, int pointX, int pointY) {
        if (body.shape.points.length > 1) {
            FixedVector[] points = body.getPositions();
            FixedVector[] edges = body.getEdgeVectors();
            // Side vectors come from the body's pointMoves; the lone point uses backupPoints at
            // index 0.
            sidePointsA = body.pointMoves;
            sidePointsB = backupPoints;
            origin.setXY(pointX, pointY);
            bestDepth = Integer.MIN_VALUE;

            for (int i = 0; i < edges.length; i++) {
                // Radius 0 makes the point a zero-width range. Any negative result, MIN_VALUE
                // included, marks a separating edge and ends the test.
                long depth = minSeparation(points, 0, points.length, origin, 0, 0, edges[i]);
                if (depth < 0L) {
                    return null;
                }

                if (depth < bestDepth || bestDepth == Integer.MIN_VALUE) {
                    bestAxis.set(edges[i]);
                    bestDepth = (int)depth;
                }
            }

            // The centroid is local, so it is mapped to world space before the orientation test.
            target.set(body.localToWorld(body.shape.centroid));
            normal.setDifference(origin, target);
            if ((long)bestAxis.x * normal.x + (long)bestAxis.y * normal.y >> 12 > 0L) {
                bestAxis.scale(-1);
            }
            // The oriented axis is scaled by bestDepth and returned as the shared bestAxis.
            bestAxis.scaleFixed(bestDepth);
            return bestAxis;
        } else {
            // Single-point body: delta runs from the point to the centre and is returned as the
            // shared vector.
            delta.x = body.position.x;
            delta.y = body.position.y;
            delta.x -= pointX;
            delta.y -= pointY;
            // A length of 0 gives no direction, so a point exactly on the centre yields null.
            int len = delta.approxLength();
            return len - body.shape.radius <= 0 && len != 0 ? delta : null;
        }
    }

    /**
     * Tests whether the step from origin to target crosses the line of segment segmentIndex while
     * origin lies within the segment's length. Returns the shared basis scaled to origin's signed
     * distance from the line, which makes it point from the line towards origin, or null.
     */
    protected static FixedVector computeAxisFromEdges(SegmentIndex segments, int segmentIndex, int originX, int originY, int targetX, int targetY) {
        segmentPoints[0] = segments.segStarts[segmentIndex];
        segmentPoints[1] = segments.segEnds[segmentIndex];
        basis.set(segmentPoints[1]);
        basis.subtract(segmentPoints[0]);
        basis.normalize();
        basis.rotate90();
        origin.setXY(originX, originY);
        target.setXY(targetX, targetY);
        bestDepth = Integer.MIN_VALUE;
        // The cross product with the unit normal gives position along the segment; origin must lie
        // strictly between the two ends, so an end level with origin gives null.
        long side0 = ((long)basis.x * segmentPoints[0].y - (long)basis.y * segmentPoints[0].x) >> 12;
        long side1 = ((long)basis.x * segmentPoints[1].y - (long)basis.y * segmentPoints[1].x) >> 12;
        long sideO = ((long)basis.x * origin.y - (long)basis.y * origin.x) >> 12;
        long diff0 = side0 - sideO;
        long diff1 = side1 - sideO;
        if (diff0 > 0L && diff1 < 0L || diff0 < 0L && diff1 > 0L) {
            // Dot products give signed distance across the line. Origin and target must lie on
            // opposite sides, with target more than 32 (1/128 unit) past it. Example: origin 3.0
            // on one side and target 1.0 on the other give span 12288 and spanT -4096, returning
            // basis scaled by 3.0.
            long dot0 = ((long)basis.x * segmentPoints[0].x + (long)basis.y * segmentPoints[0].y) >> 12;
            long dotO = ((long)basis.x * origin.x + (long)basis.y * origin.y) >> 12;
            long dotT = ((long)basis.x * target.x + (long)basis.y * target.y) >> 12;
            long span = dotO - dot0;
            long spanT = dotT - dot0;
            if (span > 0L && spanT < -32L || span < 0L && spanT > 32L) {
                basis.scaleFixed(span);
                return basis;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static ContactPair collide(SoftBody bodyA, int indexA, SoftBody bodyB, int indexB) {
        // An existing pair that is awake is left alone and null is returned.
        ContactPair pair = bodyA.findLink(indexA, bodyB, indexB);
        if (pair == null || !pair.awake) {
            boolean multiA;
            // For a composite shape only the indexed child's point count decides.
            if (bodyA.shape instanceof CompositeBounds) {
                multiA = ((CompositeBounds)bodyA.shape).children[indexA].points.length > 1;
            } else {
                multiA = bodyA.shape.points.length > 1;
            }

            boolean multiB;
            if (bodyB.shape instanceof CompositeBounds) {
                multiB = ((CompositeBounds)bodyB.shape).children[indexB].points.length > 1;
            } else {
                multiB = bodyB.shape.points.length > 1;
            }

            // A single-point A against a polygon B is passed with the bodies swapped so
            // clipEdgeContact always gets the polygon first; that contact then lists bodyB as its
            // first body.
            return multiA ? (multiB ? clipEdgeEdgeContact(bodyA, indexA, bodyB, indexB, pair) : clipEdgeContact(bodyA, indexA, bodyB, indexB, pair)) : (multiB ? clipEdgeContact(bodyB, indexB, bodyA, indexA, pair) : clipVertexContact(bodyA, indexA, bodyB, indexB, pair));
        } else {
            return null;
        }
    }

    protected static ContactPair collideWithProbe(SoftBody bodyA, int indexA, SegmentIndex segments, int indexB) {
        // The body from segments.getProbe() plays bodyB and owns the segment.
        ContactPair pair = segments.findContact(bodyA, indexA, indexB);
        ContactPair result;
        if (pair != null && pair.awake) {
            result = null;
        } else {
            boolean multi;
            if (bodyA.shape instanceof CompositeBounds) {
                multi = ((CompositeBounds)bodyA.shape).children[indexA].points.length > 1;
            } else {
                multi = bodyA.shape.points.length > 1;
            }

            if (multi) {
                result = clipSingleWithSpan(bodyA, indexA, segments.getProbe(), indexB, segments.segStarts[indexB], segments.segEnds[indexB], segments.segFlags[indexB], pair);
            } else {
                result = clipSingle(bodyA, indexA, segments.getProbe(), indexB, segments.segStarts[indexB], segments.segEnds[indexB], segments.segFlags[indexB], pair);
            }

            // A result other than the looked-up pair is handed to addContact, so a reused pair is
            // not added a second time.
            if (result != pair) {
                segments.addContact(result);
            }

            // When nothing touches any more, the old pair's awake flag is cleared.
            if (result == null && pair != null) {
                pair.awake = false;
            }
        }

        return result;
    }

    /**
     * Same as collideWithProbe for sub-shape 0, deciding by the whole shape's point count without
     * a composite lookup.
     */
    protected static ContactPair collideWithProbeAt0(SoftBody bodyA, SegmentIndex segments, int indexB) {
        ContactPair pair = segments.findContact(bodyA, 0, indexB);
        ContactPair result;
        if (pair != null && pair.awake) {
            result = null;
        } else {
            if (bodyA.shape.points.length > 1) {
                result = clipSingleWithSpan(bodyA, 0, segments.getProbe(), indexB, segments.segStarts[indexB], segments.segEnds[indexB], segments.segFlags[indexB], pair);
            } else {
                result = clipSingle(bodyA, 0, segments.getProbe(), indexB, segments.segStarts[indexB], segments.segEnds[indexB], segments.segFlags[indexB], pair);
            }

            if (result != pair) {
                segments.addContact(result);
            }

            if (result == null && pair != null) {
                pair.awake = false;
            }
        }

        return result;
    }

    /**
     * Whole-body form of collide: sub-shape 0 on both sides, with the pair found by findLinkTo.
     */
    public static ContactPair collideBodies(SoftBody bodyA, SoftBody bodyB) {
        ContactPair pair = bodyA.findLinkTo(bodyB);
        return pair != null && pair.awake ? null : (bodyA.shape.points.length > 1 ? (bodyB.shape.points.length > 1 ? clipEdgeEdgeContact(bodyA, 0, bodyB, 0, pair) : clipEdgeContact(bodyA, 0, bodyB, 0, pair)) : (bodyB.shape.points.length > 1 ? clipEdgeContact(bodyB, 0, bodyA, 0, pair) : clipVertexContact(bodyA, 0, bodyB, 0, pair)));
    }

    /**
     * Contact between a single-point shape of bodyA, read as a circle of shape.radius, and the
     * segment start to end owned by bodyB. The segment is the point range and the circle the
     * centre with radius, so the side arrays are swapped relative to clipEdgeContact.
     */
    private static ContactPair clipSingle(SoftBody bodyA, int indexA, SoftBody bodyB, int indexB, FixedVector start, FixedVector end, short mode, ContactPair pair) {
        segmentPoints[0] = start;
        segmentPoints[1] = end;
        basis.set(end);
        basis.subtract(start);
        basis.normalize();
        basis.rotate90();
        sidePointsA = backupPoints;
        sidePointsB = bodyA.pointMoves;
        // mode 0 flips when the centre is not left of start to end, mode 1 always flips, and other
        // modes keep the rotated normal.
        if (mode == 0 && !bodyA.position.isLeft(start, end) || mode == 1) {
            basis.scale(-1);
        }

        int offset;
        Polygon shape;
        if (bodyA.shape instanceof CompositeBounds) {
            CompositeBounds composite = (CompositeBounds)bodyA.shape;
            shape = composite.children[indexA];
            offset = composite.childOffsets[indexA];
        } else {
            shape = bodyA.shape;
            offset = 0;
        }

        bestDepth = Integer.MIN_VALUE;
        // Only start is projected: along the unit normal both ends have the same projection.
        long a1 = minSeparation(segmentPoints, 0, 1, bodyA.position, shape.radius, offset, basis);
        if (a1 == Integer.MIN_VALUE) {
            return null;
        } else {
            bestAxis.set(basis);
            bestDepth = (int)a1;
            // The nearest endpoint within about one unit plus boundMax of the centre supplies a
            // second axis, from the centre to that endpoint.
            int limit = basis.estimateLength() + shape.boundMax;
            boolean found = false;

            for (int idx = 0; idx < segmentPoints.length; idx++) {
                delta.setDifference(segmentPoints[idx], bodyA.position);
                int dist = delta.approxLength();
                if (dist < limit) {
                    candidate.set(delta);
                    found = true;
                    limit = dist;
                }
            }

            if (found) {
                candidate.normalize();
                long depth = minSeparation(segmentPoints, 0, 2, bodyA.position, shape.radius, offset, candidate);
                if (depth == Integer.MIN_VALUE) {
                    return null;
                }

                // The endpoint axis wins unless it is at least 256 (1/16 unit) deeper than the
                // face axis. Example: face depth 1000 and endpoint depth 1200 keep the endpoint,
                // as 1200 < 1256.
                if (depth < bestDepth + 256 || bestDepth == Integer.MIN_VALUE) {
                    bestAxis.set(candidate);
                    bestDepth = (int)depth;
                }
            }

            // savedAxis gets a copy because bestAxis is flipped later in finishContact.
            savedAxis.x = bestAxis.x;
            savedAxis.y = bestAxis.y;
            // bodyB, which owns the segment, is the contact's first body and the circle its
            // second.
            ContactPair contact = newContact(pair, savedAxis, bodyB, indexB, bodyA, indexA);
            // One segment end gives a vertex contact; two ends within the threshold mean the
            // circle meets the segment face, and the point is put on the circle's rim.
            int count = splitExtremes(segmentPoints, 0, 2, bestAxis, candidatesA, gapsA);
            return finishContact(contact, bodyA, shape, bestAxis, count);
        }
    }

    /**
     * Contact between two single-point shapes, each read as a circle.
     */
    private static ContactPair clipVertexContact(SoftBody bodyA, int indexA, SoftBody bodyB, int indexB, ContactPair pair) {
        delta.x = bodyA.position.x;
        delta.y = bodyA.position.y;
        delta.subtract(bodyB.position);
        Polygon shapeA;
        int offsetA;
        if (bodyA.shape instanceof CompositeBounds) {
            shapeA = ((CompositeBounds)bodyA.shape).children[indexA];
            offsetA = ((CompositeBounds)bodyA.shape).childOffsets[indexA];
        } else {
            shapeA = bodyA.shape;
            offsetA = 0;
        }

        Polygon shapeB;
        int offsetB;
        if (bodyB.shape instanceof CompositeBounds) {
            shapeB = ((CompositeBounds)bodyB.shape).children[indexB];
            offsetB = ((CompositeBounds)bodyB.shape).childOffsets[indexB];
        } else {
            shapeB = bodyB.shape;
            offsetB = 0;
        }

        // Side vectors of each body projected on delta, which runs from B's centre to A's.
        long dotA = ((long)bodyA.pointMoves[offsetA].x * delta.x + (long)bodyA.pointMoves[offsetA].y * delta.y) >> 12;
        long dotB = ((long)bodyB.pointMoves[offsetB].x * delta.x + (long)bodyB.pointMoves[offsetB].y * delta.y) >> 12;
        int dist = delta.approxLength();
        if (dist == 0) {
            return null;
        } else {
            // (dotB - dotA) is shifted up 12 bits before dividing by the length so the projection
            // stays in fixed point; floored at 0, it is the extra gap still accepted.
            long maxSpan = Math.max((dotB + -dotA << 12) / dist, 0L);
            // Example: centres 10.0 apart with radii 6.0 and 5.0 give gap -1.0 and depth 1.0;
            // radii 3.0 and 4.0 give gap 3.0, which is rejected unless maxSpan reaches it.
            int gap = dist - shapeA.radius - shapeB.radius;
            if (gap > maxSpan) {
                return null;
            } else {
                delta.divideBy(dist);
                origin.set(bodyA.position);
                // The contact point sits on A's rim, one radius from A's centre towards B along
                // the normalised delta.
                origin.addScaledVector(delta, -shapeA.radius);
                ContactPair result = newContact(pair, delta, bodyA, indexA, bodyB, indexB);
                result.setFirstPoint(origin, -gap, true);
                return result;
            }
        }
    }

    /**
     * Polygon sub-shape of bodyA against a single-point circle of bodyB: A's edge vectors are
     * tried as axes, then one from B's centre to A's nearest vertex.
     */
    private static ContactPair clipEdgeContact(SoftBody bodyA, int indexA, SoftBody bodyB, int indexB, ContactPair pair) {
        FixedVector[] pointsA = bodyA.getPositions();
        FixedVector[] edgesA = bodyA.getEdgeVectors();
        sidePointsA = bodyA.pointMoves;
        sidePointsB = bodyB.pointMoves;
        Polygon shapeA;
        int startA;
        int endA;
        int startEdge;
        int endEdge;
        if (bodyA.shape instanceof CompositeBounds) {
            CompositeBounds composite = (CompositeBounds)bodyA.shape;
            shapeA = composite.children[indexA];
            // childOffsets bounds the points and childStarts the edge vectors of child indexA, so
            // both need an entry at indexA + 1.
            startA = composite.childOffsets[indexA];
            endA = composite.childOffsets[indexA + 1];
            startEdge = composite.childStarts[indexA];
            endEdge = composite.childStarts[indexA + 1];
        } else {
            shapeA = bodyA.shape;
            startA = 0;
            endA = shapeA.points.length;
            startEdge = 0;
            endEdge = edgesA.length;
        }

        Polygon shapeB;
        int offsetB;
        if (bodyB.shape instanceof CompositeBounds) {
            CompositeBounds composite = (CompositeBounds)bodyB.shape;
            shapeB = composite.children[indexB];
            offsetB = composite.childOffsets[indexB];
        } else {
            shapeB = bodyB.shape;
            offsetB = 0;
        }

        int idx = startEdge;
        bestDepth = Integer.MIN_VALUE;

        long depth;
        while (idx < endEdge) {
            depth = minSeparation(pointsA, startA, endA, bodyB.position, shapeB.radius, offsetB, edgesA[idx]);
            // Any separating axis ends the test.
            if (depth == Integer.MIN_VALUE) {
                return null;
            }

            if (depth < bestDepth || bestDepth == Integer.MIN_VALUE) {
                bestAxis.set(edgesA[idx]);
                bestDepth = (int)depth;
            }

            idx++;
        }

        // bound starts at the sum of both whole shapes' boundMax and shrinks to each nearer
        // distance, so candidate ends as the vertex nearest B's centre.
        int bound = bodyB.shape.boundMax + bodyA.shape.boundMax;
        boolean found = false;

        int index;
        for (index = startA; index < endA; index++) {
            delta.setDifference(pointsA[index], bodyB.position);
            int dist = delta.approxLength();
            if (dist < bound) {
                candidate.set(delta);
                found = true;
                bound = dist;
            }
        }

        if (found) {
            candidate.normalize();
            depth = minSeparation(pointsA, startA, endA, bodyB.position, shapeB.radius, offsetB, candidate);
            if (depth == Integer.MIN_VALUE) {
                return null;
            }

            // The vertex axis wins unless it is 256 or more deeper, as in clipSingle.
            if (depth < bestDepth + 256 || bestDepth == Integer.MIN_VALUE) {
                bestAxis.set(candidate);
                bestDepth = (int)depth;
            }
        }

        // bestAxis is flipped when it points towards B's centroid, so it runs from B towards A and
        // A's least projections are the vertices facing B.
        origin.set(bodyA.localToWorld(shapeA.centroid));
        target.set(bodyB.localToWorld(shapeB.centroid));
        normal.setDifference(target, origin);
        if ((long)bestAxis.x * normal.x + (long)bestAxis.y * normal.y >> 12 > 0L) {
            bestAxis.scale(-1);
        }

        savedAxis.x = bestAxis.x;
        savedAxis.y = bestAxis.y;
        ContactPair contact = newContact(pair, savedAxis, bodyA, indexA, bodyB, indexB);
        // One vertex becomes the contact point; two mean an A face meets B, and the point is taken
        // on B's rim facing A.
        index = splitExtremes(pointsA, startA, endA, bestAxis, candidatesA, gapsA);
        return finishContact(contact, bodyB, shapeB, bestAxis, index);
    }

    /**
     * Two polygon sub-shapes: every edge vector of A and then of B is tried as an axis with
     * minSeparationPair, and any separating axis ends the test.
     */
    private static ContactPair clipEdgeEdgeContact(SoftBody bodyA, int indexA, SoftBody bodyB, int indexB, ContactPair pair) {
        FixedVector[] pointsA = bodyA.getPositions();
        FixedVector[] pointsB = bodyB.getPositions();
        FixedVector[] edgesA = bodyA.getEdgeVectors();
        FixedVector[] edgesB = bodyB.getEdgeVectors();
        sidePointsA = bodyA.pointMoves;
        sidePointsB = bodyB.pointMoves;
        Polygon shapeA;
        int startA;
        int endA;
        int startEdgeA;
        int endEdgeA;
        if (bodyA.shape instanceof CompositeBounds) {
            CompositeBounds composite = (CompositeBounds)bodyA.shape;
            shapeA = composite.children[indexA];
            startA = composite.childOffsets[indexA];
            endA = composite.childOffsets[indexA + 1];
            startEdgeA = composite.childStarts[indexA];
            endEdgeA = composite.childStarts[indexA + 1];
        } else {
            shapeA = bodyA.shape;
            startA = 0;
            endA = shapeA.points.length;
            startEdgeA = 0;
            endEdgeA = edgesA.length;
        }

        Polygon shapeB;
        int startB;
        int endB;
        int startEdgeB;
        int endEdgeB;
        if (bodyB.shape instanceof CompositeBounds) {
            CompositeBounds composite = (CompositeBounds)bodyB.shape;
            shapeB = composite.children[indexB];
            startB = composite.childOffsets[indexB];
            endB = composite.childOffsets[indexB + 1];
            startEdgeB = composite.childStarts[indexB];
            endEdgeB = composite.childStarts[indexB + 1];
        } else {
            shapeB = bodyB.shape;
            startB = 0;
            endB = shapeB.points.length;
            startEdgeB = 0;
            endEdgeB = edgesB.length;
        }

        int idx = startEdgeA;
        bestDepth = Integer.MIN_VALUE;
        long maxRel = 0L;
        // Relative velocity of A against B; its cross product with an edge vector ranks shallow
        // axes.
        relative.setDifference(bodyA.velocity, bodyB.velocity);

        // Shallow overlaps prefer the axis most across the relative velocity
        long depth;
        while (idx < endEdgeA) {
            depth = minSeparationPair(pointsA, startA, endA, pointsB, startB, endB, edgesA[idx]);
            if (depth == Integer.MIN_VALUE) {
                return null;
            }

            if (depth < bestDepth || bestDepth == Integer.MIN_VALUE) {
                // Below a depth of 320 (about 0.08 unit) depth no longer decides: once a shallow
                // axis is taken, deeper ones cannot replace it and shallow ones compete by |cross|
                // alone, ties going to the later edge. Example: depths 900, 200, 150 with cross
                // 50, 80, 10 take 900, then 200, and skip 150 because 10 < 80.
                if (depth >= 320L) {
                    bestAxis.set(edgesA[idx]);
                    bestDepth = (int)depth;
                    axisFromA = true;
                } else {
                    long rel = Math.abs(((long)edgesA[idx].x * relative.y - (long)edgesA[idx].y * relative.x) >> 12);
                    if (rel >= maxRel) {
                        bestAxis.set(edgesA[idx]);
                        bestDepth = (int)depth;
                        axisFromA = true;
                        maxRel = rel;
                    }
                }
            } else if (depth < 320L) {
                long rel = Math.abs(((long)edgesA[idx].x * relative.y - (long)edgesA[idx].y * relative.x) >> 12);
                if (rel >= maxRel) {
                    bestAxis.set(edgesA[idx]);
                    bestDepth = (int)depth;
                    axisFromA = true;
                    maxRel = rel;
                }
            }

            idx++;
        }

        while (startEdgeB < endEdgeB) {
            depth = minSeparationPair(pointsA, startA, endA, pointsB, startB, endB, edgesB[startEdgeB]);
            if (depth == Integer.MIN_VALUE) {
                return null;
            }

            // No MIN_VALUE check here: A's loop already set bestDepth unless A has no edges.
            if (depth < bestDepth) {
                if (depth >= 320L) {
                    bestAxis.set(edgesB[startEdgeB]);
                    bestDepth = (int)depth;
                    axisFromA = false;
                } else {
                    long rel = Math.abs(((long)edgesB[startEdgeB].x * relative.y - (long)edgesB[startEdgeB].y * relative.x) >> 12);
                    if (rel >= maxRel) {
                        bestAxis.set(edgesB[startEdgeB]);
                        bestDepth = (int)depth;
                        axisFromA = false;
                        maxRel = rel;
                    }
                }
            } else if (depth < 320L) {
                long rel = Math.abs(((long)edgesB[startEdgeB].x * relative.y - (long)edgesB[startEdgeB].y * relative.x) >> 12);
                if (rel >= maxRel) {
                    bestAxis.set(edgesB[startEdgeB]);
                    bestDepth = (int)depth;
                    axisFromA = false;
                    maxRel = rel;
                }
            }

            startEdgeB++;
        }

        origin.set(bodyA.localToWorld(shapeA.centroid));
        target.set(bodyB.localToWorld(shapeB.centroid));
        normal.setDifference(target, origin);
        // Orients bestAxis from B towards A, as in clipEdgeContact.
        if ((long)bestAxis.x * normal.x + (long)bestAxis.y * normal.y >> 12 > 0L) {
            bestAxis.scale(-1);
        }

        // A's least projections face B; after the negation below, B's least projections face A.
        int countA = splitExtremes(pointsA, startA, endA, bestAxis, candidatesA, gapsA);
        // B's extremes are searched along the opposite direction, so bestAxis stays negated on
        // return.
        bestAxis.scale(-1);
        int countB = splitExtremes(pointsB, startB, endB, bestAxis, candidatesB, gapsB);
        if (countA == 1 && countB == 1) {
            // Two single vertices give a fresh vertex-to-vertex pair; neither the looked-up pair
            // nor the pool is used.
            return new ContactPair(candidatesA[0], candidatesB[0], bodyA, bodyB);
        } else {
            // savedAxis undoes the negation, so the contact direction runs from B towards A.
            savedAxis.x = bestAxis.x;
            savedAxis.y = bestAxis.y;
            savedAxis.scale(-1);
            ContactPair contact = newContact(pair, savedAxis, bodyA, indexA, bodyB, indexB);
            return clipTwoByTwo(contact, bestAxis, countA, countB, pointsA, startA, endA, pointsB, startB, endB);
        }
    }

    /**
     * Places one or two contact points from both sides' candidates. dir is the axis from A towards
     * B, and scanEdgeRange reads bestDepth and axisFromA as left by the calling routine.
     */
    private static ContactPair clipTwoByTwo(ContactPair pair, FixedVector dir, int countA, int countB, FixedVector[] pointsA, int startA, int endA, FixedVector[] pointsB, int startB, int endB) {
        // A lone vertex on one side meets a face on the other, so that vertex is the only point,
        // at full bestDepth.
        if (countA == 1 && countB == 2) {
            pair.setFirstPoint(candidatesA[0], bestDepth, true);
        } else if (countA == 2 && countB == 1) {
            pair.setFirstPoint(candidatesB[0], bestDepth, false);
        } else if (countA == 2 && countB == 2) {
            boolean a0 = false;
            boolean b0 = false;
            // Cross products with dir give each candidate's position along the contact face; a0
            // and b0 record whether slot 0 is the larger, and afterwards projX0 holds the larger
            // and projX1 the smaller.
            long projA0 = ((long)candidatesA[0].x * dir.y - (long)candidatesA[0].y * dir.x) >> 12;
            long projA1 = ((long)candidatesA[1].x * dir.y - (long)candidatesA[1].y * dir.x) >> 12;
            if (projA0 > projA1) {
                a0 = true;
            } else if (projA0 < projA1) {
                long tmp = projA1;
                projA1 = projA0;
                projA0 = tmp;
            } else {
                projA1 = projA0;
            }

            long projB0 = ((long)candidatesB[0].x * dir.y - (long)candidatesB[0].y * dir.x) >> 12;
            long projB1 = ((long)candidatesB[1].x * dir.y - (long)candidatesB[1].y * dir.x) >> 12;
            if (projB0 > projB1) {
                b0 = true;
            } else if (projB0 < projB1) {
                long tmp = projB1;
                projB1 = projB0;
                projB0 = tmp;
            } else {
                projB1 = projB0;
            }

            int idx;
            // Each end of the shared span takes the inner candidate: the smaller of the two upper
            // ends here, the larger of the two lower ends below. Example: A at 0 and 10 and B at 4
            // and 14 give A's vertex at 10 and B's at 4, spanning the overlap [4, 10].
            if (projA0 < projB0) {
                idx = scanEdgeRange(candidatesA[1 - (a0 ? 1 : 0)], true, pointsB, startB, endB);
                // Depth is the probe distance or bestDepth from scanEdgeRange, less the
                // candidate's gap behind the deepest point of its side.
                pair.setFirstPoint(candidatesA[1 - (a0 ? 1 : 0)], idx - gapsA[1 - (a0 ? 1 : 0)], true);
            } else {
                idx = scanEdgeRange(candidatesB[1 - (b0 ? 1 : 0)], false, pointsA, startA, endA);
                pair.setFirstPoint(candidatesB[1 - (b0 ? 1 : 0)], idx - gapsB[1 - (b0 ? 1 : 0)], false);
            }

            if (projA1 < projB1) {
                idx = scanEdgeRange(candidatesB[(b0 ? 1 : 0)], false, pointsA, startA, endA);
                pair.setSecondPoint(candidatesB[(b0 ? 1 : 0)], idx - gapsB[(b0 ? 1 : 0)], false);
            } else {
                idx = scanEdgeRange(candidatesA[(a0 ? 1 : 0)], true, pointsB, startB, endB);
                pair.setSecondPoint(candidatesA[(a0 ? 1 : 0)], idx - gapsA[(a0 ? 1 : 0)], true);
            }
        } else {
            pair = null;
        }

        return pair;
    }

    // Reuses the given pair, a pooled one or a new one
    private static ContactPair newContact(ContactPair pair, FixedVector dir, SoftBody bodyA, int indexA, SoftBody bodyB, int indexB) {
        ContactPair result;
        if (pair == null) {
            // World.pool is a stack and World.poolCount its size; the slot is cleared so the pair is
            // not handed out twice.
            if (World.poolCount > 0) {
                result = World.pool[--World.poolCount];
                World.pool[World.poolCount] = null;
                // A pooled pair has its accumulators cleared, while a passed-in pair gets reset();
                // both then take the new direction and bodies.
                result.resetAccumulators();
                result.reinitialize(dir, bodyA, indexA, bodyB, indexB);
            } else {
                result = new ContactPair(dir, bodyA, indexA, bodyB, indexB);
            }
        } else {
            pair.reset();
            pair.reinitialize(dir, bodyA, indexA, bodyB, indexB);
            result = pair;
        }

        return result;
    }

    /**
     * Turns the splitExtremes result held in candidatesA into a contact point. One candidate is
     * used as is at bestDepth. With two, dir is negated in place and the point lies shape.radius
     * from body's centre against the negated dir. The flag is true for points from the contact's
     * first body and false for the second's.
     */
    private static ContactPair finishContact(ContactPair pair, SoftBody body, Polygon shape, FixedVector dir, int count) {
        if (count == 1) {
            pair.setFirstPoint(candidatesA[0], bestDepth, true);
        } else if (count == 2) {
            dir.scale(-1);
            origin.set(body.position);
            origin.addScaledVector(dir, -shape.radius);
            pair.setFirstPoint(origin, bestDepth, false);
        } else {
            pair = null;
        }

        return pair;
    }

    /**
     * Polygon sub-shape of bodyA against the segment start to end owned by bodyB, using the
     * two-range test and the same clipping as clipEdgeEdgeContact, with the segment as side B.
     */
    private static ContactPair clipSingleWithSpan(SoftBody bodyA, int indexA, SoftBody bodyB, int indexB, FixedVector start, FixedVector end, short mode, ContactPair pair) {
        FixedVector[] pointsA = bodyA.getPositions();
        segmentPoints[0] = start;
        segmentPoints[1] = end;
        FixedVector[] edgesA = bodyA.getEdgeVectors();
        basis.set(end);
        basis.subtract(start);
        basis.normalize();
        basis.rotate90();
        sidePointsA = bodyA.pointMoves;
        sidePointsB = backupPoints;
        // mode 0 flips when the centre is not left of start to end, and mode 2 always flips,
        // unlike clipSingle, where mode 1 does.
        if (mode == 0 && !bodyA.position.isLeft(start, end) || mode == 2) {
            basis.scale(-1);
        }

        int startA;
        int endA;
        int startEdge;
        int endEdge;
        Polygon shape;
        if (bodyA.shape instanceof CompositeBounds) {
            CompositeBounds composite = (CompositeBounds)bodyA.shape;
            shape = composite.children[indexA];
            startA = composite.childOffsets[indexA];
            endA = composite.childOffsets[indexA + 1];
            startEdge = composite.childStarts[indexA];
            endEdge = composite.childStarts[indexA + 1];
        } else {
            shape = bodyA.shape;
            endA = shape.points.length;
            endEdge = edgesA.length;
            startA = 0;
            startEdge = 0;
        }

        int idx = startEdge;
        bestDepth = Integer.MIN_VALUE;

        long depth;
        while (idx < endEdge) {
            // Each of A's edge vectors is tested against both segment ends.
            depth = minSeparationPair(pointsA, startA, endA, segmentPoints, 0, 2, edgesA[idx]);
            if (depth == Integer.MIN_VALUE) {
                return null;
            }

            if (depth < bestDepth || bestDepth == Integer.MIN_VALUE) {
                bestAxis.set(edgesA[idx]);
                bestDepth = (int)depth;
                axisFromA = true;
            }

            idx++;
        }

        // Along the segment normal one end stands for both, as in clipSingle. This axis is taken
        // only when strictly shallower, and it leaves axisFromA false for scanEdgeRange.
        depth = minSeparationPair(pointsA, startA, endA, segmentPoints, 0, 1, basis);
        if (depth == Integer.MIN_VALUE) {
            return null;
        } else {
            if (depth < bestDepth) {
                bestAxis.set(basis);
                bestDepth = (int)depth;
                axisFromA = false;
            }

            // mode 0 turns bestAxis from the segment midpoint towards A's centroid; modes 1 and 2
            // make it agree with the normal basis; other modes keep it as found.
            switch(mode) {
                case 0:
                    origin.set(start);
                    origin.x += end.x;
                    origin.y += end.y;
                    origin.divideByInt(2);
                    target.set(bodyA.localToWorld(shape.centroid));
                    normal.setDifference(origin, target);
                    if ((long)bestAxis.x * normal.x + (long)bestAxis.y * normal.y >> 12 > 0L) {
                        bestAxis.scale(-1);
                    }
                    break;
                case 1:
                case 2:
                    if ((long)bestAxis.x * basis.x + (long)bestAxis.y * basis.y >> 12 <= 0L) {
                        bestAxis.scale(-1);
                    }
                    break;
                default:
                    break;
            }

            int countA = splitExtremes(pointsA, startA, endA, bestAxis, candidatesA, gapsA);
            bestAxis.scale(-1);
            int countB = splitExtremes(segmentPoints, 0, 2, bestAxis, candidatesB, gapsB);
            // As in clipEdgeEdgeContact, two lone points give a fresh pair; otherwise the contact
            // is clipped with the segment as B's range.
            if (countA == 1 && countB == 1) {
                return new ContactPair(candidatesA[0], candidatesB[0], bodyA, bodyB);
            } else {
                savedAxis.x = bestAxis.x;
                savedAxis.y = bestAxis.y;
                savedAxis.scale(-1);
                ContactPair contact = newContact(pair, savedAxis, bodyA, indexA, bodyB, indexB);
                return clipTwoByTwo(contact, bestAxis, countA, countB, pointsA, startA, endA, segmentPoints, 0, 2);
            }
        }
    }
}
