/*
 * Holds two kinds of static data for reading styled attributes: int arrays of attribute ids, one
 * array per named kind of view, drawable or helper, and int constants that each give the position
 * of one id within one of those arrays. A caller picks an array and uses a constant such as
 * attrsSpinnerIndex82 as the subscript into the array its name matches, attrsSpinner here. It must
 * not use it on another array, because the same id sits at different positions in different
 * arrays. The class is abstract and has only static members, so every reader shares one set of
 * arrays. Every array is in ascending order, and every index constant equals the number at the end
 * of its name.
 */
package app.resources;

/**
 * Attribute id arrays for styled views, and the positions of single attributes
 * within those arrays.
 */
public abstract class StyleableAttrs {

    /**
     * Each blank-line-separated block of constants holds at most one constant per array name. A
     * later block usually holds a higher position for the same name, so file order is not numeric
     * order: attrsToolbarIndex0 sits far below this line. Look a constant up by its name. Here
     * attrsToolbarIndex8 selects attrsToolbar[8], which is 16843002, the last of the nine smaller
     * ids that open that array.
     */
    public static final int attrsToolbarIndex8 = 8;
    /**
     * Like every int constant here, this is a compile-time constant, and Java copies it into each
     * class that reads it. Changing a value without recompiling those classes leaves them using
     * the old position. attrsToolbar[84] is 2130969020.
     */
    public static final int attrsToolbarIndex84 = 84;
    /**
     * attrsSpinner[30] is 2130968904. attrsSpinner opens with ten smaller ids, so its larger ids
     * start at position 10, not at 29 as they do in attrsToolbar.
     */
    public static final int attrsSpinnerIndex30 = 30;
    /**
     * attrsSpinner[82] is 2130969038. That same id sits at attrsToolbar[101] and
     * attrsLayoutParams[62], which shows why a Spinner constant must only be applied to
     * attrsSpinner.
     */
    public static final int attrsSpinnerIndex82 = 82;
    /**
     * attrsLayoutParams[1] is 16842996. The first nine positions of attrsLayoutParams hold the
     * smaller ids, and positions 0 to 8 each have a constant.
     */
    public static final int attrsLayoutParamsIndex1 = 1;
    /**
     * attrsLayoutParams[61] is 2130969037. The next constant, attrsLayoutParamsIndex62, reaches
     * 2130969038.
     */
    public static final int attrsLayoutParamsIndex61 = 61;
    /**
     * attrsVisibilityState has five entries. This picks position 3, 2130969103, and
     * attrsVisibilityStateIndex4 picks the last, 2130969335.
     */
    public static final int attrsVisibilityStateIndex3 = 3;

    public static final int attrsToolbarIndex15 = 15;
    public static final int attrsToolbarIndex85 = 85;
    public static final int attrsSpinnerIndex31 = 31;
    public static final int attrsSpinnerIndex83 = 83;
    public static final int attrsLayoutParamsIndex2 = 2;
    public static final int attrsLayoutParamsIndex62 = 62;
    public static final int attrsVisibilityStateIndex4 = 4;

    public static final int attrsToolbarIndex16 = 16;
    public static final int attrsToolbarIndex86 = 86;
    public static final int attrsSpinnerIndex32 = 32;
    public static final int attrsLayoutParamsIndex3 = 3;

    public static final int attrsToolbarIndex17 = 17;
    public static final int attrsToolbarIndex87 = 87;
    public static final int attrsSpinnerIndex33 = 33;
    /**
     * attrsTabLayout has two entries. This constant and attrsTabLayoutIndex1 cover both, selecting
     * 2130968767 and 2130968852. Any index of 2 or more would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int attrsTabLayoutIndex0 = 0;
    public static final int attrsLayoutParamsIndex4 = 4;

    public static final int attrsToolbarIndex18 = 18;
    public static final int attrsToolbarIndex88 = 88;
    public static final int attrsSpinnerIndex34 = 34;
    public static final int attrsTabLayoutIndex1 = 1;
    public static final int attrsLayoutParamsIndex5 = 5;

    public static final int attrsToolbarIndex19 = 19;
    public static final int attrsToolbarIndex89 = 89;
    public static final int attrsSpinnerIndex35 = 35;
    public static final int attrsLayoutParamsIndex6 = 6;

    public static final int attrsToolbarIndex20 = 20;
    public static final int attrsToolbarIndex90 = 90;
    public static final int attrsSpinnerIndex36 = 36;
    /**
     * attrsView positions 15 to 24 hold the run 16843551 to 16843560, so attrsViewIndex15 gives
     * 16843551. attrsToolbar holds the same ids at the same positions, because the two arrays
     * agree up to position 34.
     */
    public static final int attrsViewIndex15 = 15;
    public static final int attrsLayoutParamsIndex7 = 7;

    public static final int attrsToolbarIndex21 = 21;
    public static final int attrsToolbarIndex91 = 91;
    public static final int attrsSpinnerIndex37 = 37;
    public static final int attrsViewIndex16 = 16;
    public static final int attrsLayoutParamsIndex8 = 8;
    /**
     * attrsStateItem has two entries. This constant selects 16842960, and attrsStateItemIndex1
     * selects 2130968766.
     */
    public static final int attrsStateItemIndex0 = 0;

    public static final int attrsToolbarIndex22 = 22;
    public static final int attrsToolbarIndex92 = 92;
    public static final int attrsSpinnerIndex38 = 38;
    public static final int attrsViewIndex17 = 17;
    public static final int attrsLayoutParamsIndex9 = 9;
    public static final int attrsStateItemIndex1 = 1;

    public static final int attrsToolbarIndex23 = 23;
    public static final int attrsToolbarIndex93 = 93;
    public static final int attrsSpinnerIndex39 = 39;
    public static final int attrsViewIndex18 = 18;
    public static final int attrsLayoutParamsIndex10 = 10;
    /**
     * attrsMockView holds six consecutive ids, 2130969094 to 2130969099, so attrsMockViewIndexN
     * selects 2130969094 plus N. For example, attrsMockViewIndex3 gives 2130969097.
     */
    public static final int attrsMockViewIndex0 = 0;

    public static final int attrsToolbarIndex24 = 24;
    public static final int attrsToolbarIndex94 = 94;
    public static final int attrsSpinnerIndex40 = 40;
    public static final int attrsViewIndex19 = 19;
    public static final int attrsLayoutParamsIndex11 = 11;
    public static final int attrsMockViewIndex1 = 1;

    public static final int attrsToolbarIndex25 = 25;
    public static final int attrsToolbarIndex95 = 95;
    public static final int attrsSpinnerIndex41 = 41;
    public static final int attrsViewIndex20 = 20;
    public static final int attrsLayoutParamsIndex12 = 12;
    public static final int attrsMockViewIndex2 = 2;

    public static final int attrsToolbarIndex26 = 26;
    public static final int attrsToolbarIndex96 = 96;
    public static final int attrsSpinnerIndex42 = 42;
    public static final int attrsViewIndex21 = 21;
    public static final int attrsLayoutParamsIndex13 = 13;
    public static final int attrsMockViewIndex3 = 3;
    /**
     * attrsSwipeMode holds a single id, 2130968818, so 0 is its only valid position.
     */
    public static final int attrsSwipeModeIndex0 = 0;

    public static final int attrsToolbarIndex27 = 27;
    public static final int attrsToolbarIndex97 = 97;
    public static final int attrsSpinnerIndex43 = 43;
    public static final int attrsViewIndex22 = 22;
    /**
     * attrsLayoutParams[16] is 2130968990. This is the same id that attrsToolbarIndex54 reaches in
     * attrsToolbar.
     */
    public static final int attrsLayoutParamsIndex16 = 16;
    public static final int attrsMockViewIndex4 = 4;

    public static final int attrsToolbarIndex28 = 28;
    public static final int attrsToolbarIndex98 = 98;
    public static final int attrsSpinnerIndex44 = 44;
    public static final int attrsViewIndex23 = 23;
    public static final int attrsLayoutParamsIndex17 = 17;
    public static final int attrsMockViewIndex5 = 5;

    public static final int attrsToolbarIndex29 = 29;
    /**
     * attrsToolbar[99] is 2130969036. Near the end of attrsToolbar, positions 93 to 100 run
     * 2130969029 and then 2130969031 to 2130969037.
     */
    public static final int attrsToolbarIndex99 = 99;
    public static final int attrsSpinnerIndex45 = 45;
    public static final int attrsViewIndex24 = 24;
    public static final int attrsLayoutParamsIndex18 = 18;

    public static final int attrsToolbarIndex30 = 30;
    public static final int attrsToolbarIndex100 = 100;
    public static final int attrsSpinnerIndex46 = 46;
    /**
     * attrsView[27] is 16843770 and attrsView[28] is 16843840. Position 28 is the last of the 29
     * smaller ids that open attrsView.
     */
    public static final int attrsViewIndex27 = 27;
    public static final int attrsLayoutParamsIndex19 = 19;
    /**
     * attrsMotionBehavior has six entries. The constants attrsMotionBehaviorIndex0 to 5 cover
     * every one, starting here with 2130968619.
     */
    public static final int attrsMotionBehaviorIndex0 = 0;

    public static final int attrsToolbarIndex31 = 31;
    public static final int attrsToolbarIndex101 = 101;
    public static final int attrsSpinnerIndex47 = 47;
    public static final int attrsViewIndex28 = 28;
    public static final int attrsLayoutParamsIndex20 = 20;
    public static final int attrsMotionBehaviorIndex1 = 1;
    /**
     * attrsTransform has 14 entries. Its constants run from 0 to 10 over 16843552 up to 16843840,
     * with attrsTransformIndex10 selecting 16843840.
     */
    public static final int attrsTransformIndex0 = 0;

    public static final int attrsToolbarIndex32 = 32;
    public static final int attrsToolbarIndex102 = 102;
    public static final int attrsSpinnerIndex48 = 48;
    public static final int attrsLayoutParamsIndex21 = 21;
    public static final int attrsMotionBehaviorIndex2 = 2;
    public static final int attrsTransformIndex1 = 1;

    public static final int attrsToolbarIndex33 = 33;
    public static final int attrsToolbarIndex103 = 103;
    public static final int attrsSpinnerIndex49 = 49;
    public static final int attrsLayoutParamsIndex22 = 22;
    public static final int attrsMotionBehaviorIndex3 = 3;
    public static final int attrsTransformIndex2 = 2;

    public static final int attrsToolbarIndex34 = 34;
    public static final int attrsToolbarIndex105 = 105;
    public static final int attrsSpinnerIndex50 = 50;
    public static final int attrsLayoutParamsIndex23 = 23;
    public static final int attrsMotionBehaviorIndex4 = 4;
    public static final int attrsTransformIndex3 = 3;

    public static final int attrsToolbarIndex35 = 35;
    public static final int attrsToolbarIndex106 = 106;
    public static final int attrsSpinnerIndex51 = 51;
    /**
     * attrsCollapsingToolbar has nine entries. The constants 0 to 8 cover all of them, from
     * 2130968626 here to 2130968812 at attrsCollapsingToolbarIndex8.
     */
    public static final int attrsCollapsingToolbarIndex0 = 0;
    public static final int attrsLayoutParamsIndex24 = 24;
    public static final int attrsMotionBehaviorIndex5 = 5;
    public static final int attrsTransformIndex4 = 4;

    /**
     * attrsToolbar[54] is 2130968990. attrsView[54] is 2130968989, because the two arrays part
     * ways at position 35.
     */
    public static final int attrsToolbarIndex54 = 54;
    public static final int attrsToolbarIndex107 = 107;
    public static final int attrsSpinnerIndex52 = 52;
    public static final int attrsCollapsingToolbarIndex1 = 1;
    public static final int attrsLayoutParamsIndex25 = 25;
    public static final int attrsTransformIndex5 = 5;

    public static final int attrsToolbarIndex55 = 55;
    public static final int attrsToolbarIndex108 = 108;
    public static final int attrsSpinnerIndex53 = 53;
    public static final int attrsCollapsingToolbarIndex2 = 2;
    public static final int attrsLayoutParamsIndex26 = 26;
    /**
     * attrsStateFlags has two entries. This constant and attrsStateFlagsIndex1 select 2130969118
     * and 2130969121.
     */
    public static final int attrsStateFlagsIndex0 = 0;
    public static final int attrsTransformIndex6 = 6;

    public static final int attrsToolbarIndex56 = 56;
    public static final int attrsSpinnerIndex54 = 54;
    public static final int attrsCollapsingToolbarIndex3 = 3;
    public static final int attrsLayoutParamsIndex27 = 27;
    public static final int attrsStateFlagsIndex1 = 1;
    public static final int attrsTransformIndex7 = 7;

    public static final int attrsToolbarIndex57 = 57;
    /**
     * attrsSpinner[0] is 16842948. The same id is also position 0 of attrsToolbar, attrsView,
     * attrsLayoutParams and attrsRecyclerList, and position 1 of attrsLinearLayout.
     */
    public static final int attrsSpinnerIndex0 = 0;
    public static final int attrsSpinnerIndex55 = 55;
    public static final int attrsCollapsingToolbarIndex4 = 4;
    public static final int attrsLayoutParamsIndex28 = 28;
    public static final int attrsTransformIndex8 = 8;

    public static final int attrsToolbarIndex58 = 58;
    public static final int attrsSpinnerIndex1 = 1;
    public static final int attrsSpinnerIndex56 = 56;
    public static final int attrsCollapsingToolbarIndex5 = 5;
    public static final int attrsLayoutParamsIndex29 = 29;
    /**
     * attrsPropertySet has six entries. The constants 0 to 5 cover all of them, starting with
     * 2130968622.
     */
    public static final int attrsPropertySetIndex0 = 0;
    public static final int attrsTransformIndex9 = 9;

    public static final int attrsToolbarIndex59 = 59;
    public static final int attrsSpinnerIndex2 = 2;
    public static final int attrsSpinnerIndex57 = 57;
    public static final int attrsCollapsingToolbarIndex6 = 6;
    public static final int attrsLayoutParamsIndex33 = 33;
    public static final int attrsPropertySetIndex1 = 1;
    public static final int attrsTransformIndex10 = 10;

    public static final int attrsToolbarIndex60 = 60;
    public static final int attrsSpinnerIndex3 = 3;
    public static final int attrsSpinnerIndex58 = 58;
    public static final int attrsCollapsingToolbarIndex7 = 7;
    public static final int attrsLayoutParamsIndex34 = 34;
    public static final int attrsPropertySetIndex2 = 2;

    public static final int attrsToolbarIndex61 = 61;
    public static final int attrsSpinnerIndex4 = 4;
    public static final int attrsSpinnerIndex59 = 59;
    public static final int attrsCollapsingToolbarIndex8 = 8;
    public static final int attrsLayoutParamsIndex35 = 35;
    public static final int attrsPropertySetIndex3 = 3;
    /**
     * Constants for attrsConstraintVariant start at position 1. Position 0, which holds 16842960,
     * has no constant. This constant selects 2130968633, and attrsConstraintVariantIndex6 selects
     * the last entry, 2130969212.
     */
    public static final int attrsConstraintVariantIndex1 = 1;

    public static final int attrsToolbarIndex62 = 62;
    public static final int attrsSpinnerIndex5 = 5;
    public static final int attrsSpinnerIndex60 = 60;
    public static final int attrsLayoutParamsIndex36 = 36;
    public static final int attrsPropertySetIndex4 = 4;
    public static final int attrsConstraintVariantIndex2 = 2;

    public static final int attrsToolbarIndex63 = 63;
    public static final int attrsSpinnerIndex6 = 6;
    public static final int attrsSpinnerIndex61 = 61;
    public static final int attrsLayoutParamsIndex37 = 37;
    public static final int attrsPropertySetIndex5 = 5;
    public static final int attrsConstraintVariantIndex3 = 3;

    public static final int attrsToolbarIndex64 = 64;
    public static final int attrsSpinnerIndex7 = 7;
    public static final int attrsSpinnerIndex62 = 62;
    public static final int attrsLayoutParamsIndex38 = 38;
    public static final int attrsConstraintVariantIndex4 = 4;

    public static final int attrsToolbarIndex65 = 65;
    public static final int attrsSpinnerIndex8 = 8;
    public static final int attrsSpinnerIndex63 = 63;
    public static final int attrsLayoutParamsIndex39 = 39;
    /**
     * attrsStateSet holds the single id 2130968816, so 0 is its only valid position.
     */
    public static final int attrsStateSetIndex0 = 0;
    public static final int attrsConstraintVariantIndex5 = 5;

    public static final int attrsToolbarIndex66 = 66;
    public static final int attrsSpinnerIndex9 = 9;
    public static final int attrsSpinnerIndex64 = 64;
    public static final int attrsLayoutParamsIndex40 = 40;
    public static final int attrsConstraintVariantIndex6 = 6;

    public static final int attrsToolbarIndex67 = 67;
    public static final int attrsSpinnerIndex10 = 10;
    public static final int attrsSpinnerIndex65 = 65;
    public static final int attrsLayoutParamsIndex41 = 41;
    /**
     * attrsScrollMarker has two entries. This constant and attrsScrollMarkerIndex1 select
     * 2130968728 and 2130969265.
     */
    public static final int attrsScrollMarkerIndex0 = 0;

    public static final int attrsToolbarIndex68 = 68;
    public static final int attrsSpinnerIndex11 = 11;
    public static final int attrsSpinnerIndex66 = 66;
    /**
     * attrsIconOptions has nine entries. This constant selects 2130968618, and the next constant,
     * attrsIconOptionsIndex2, selects 2130968781, so position 1 (2130968676) has no constant.
     * attrsIconOptionsIndex8 selects the last entry, 2130969337.
     */
    public static final int attrsIconOptionsIndex0 = 0;
    public static final int attrsLayoutParamsIndex42 = 42;
    public static final int attrsScrollMarkerIndex1 = 1;
    /**
     * attrsViewHelper[0] is 2130968766, the same id as attrsStateItem[1]. Even so, the two arrays
     * keep it at different positions.
     */
    public static final int attrsViewHelperIndex0 = 0;

    public static final int attrsToolbarIndex69 = 69;
    public static final int attrsSpinnerIndex12 = 12;
    public static final int attrsSpinnerIndex67 = 67;
    public static final int attrsIconOptionsIndex2 = 2;
    public static final int attrsLayoutParamsIndex43 = 43;
    public static final int attrsViewHelperIndex1 = 1;

    public static final int attrsToolbarIndex70 = 70;
    public static final int attrsSpinnerIndex14 = 14;
    public static final int attrsSpinnerIndex68 = 68;
    public static final int attrsIconOptionsIndex3 = 3;
    public static final int attrsLayoutParamsIndex44 = 44;
    /**
     * attrsSearchOptions has nine entries. The constants 0 to 8 cover all of them, starting with
     * 2130968830.
     */
    public static final int attrsSearchOptionsIndex0 = 0;
    public static final int attrsViewHelperIndex2 = 2;

    public static final int attrsToolbarIndex71 = 71;
    public static final int attrsSpinnerIndex15 = 15;
    public static final int attrsSpinnerIndex69 = 69;
    public static final int attrsIconOptionsIndex4 = 4;
    public static final int attrsLayoutParamsIndex45 = 45;
    public static final int attrsSearchOptionsIndex1 = 1;
    public static final int attrsViewHelperIndex3 = 3;

    public static final int attrsToolbarIndex72 = 72;
    public static final int attrsSpinnerIndex16 = 16;
    public static final int attrsSpinnerIndex70 = 70;
    public static final int attrsIconOptionsIndex5 = 5;
    public static final int attrsLayoutParamsIndex46 = 46;
    public static final int attrsSearchOptionsIndex2 = 2;
    public static final int attrsViewHelperIndex4 = 4;

    public static final int attrsToolbarIndex73 = 73;
    public static final int attrsSpinnerIndex17 = 17;
    public static final int attrsSpinnerIndex71 = 71;
    public static final int attrsIconOptionsIndex6 = 6;
    public static final int attrsLayoutParamsIndex47 = 47;
    public static final int attrsSearchOptionsIndex3 = 3;

    public static final int attrsToolbarIndex74 = 74;
    public static final int attrsSpinnerIndex18 = 18;
    public static final int attrsSpinnerIndex72 = 72;
    public static final int attrsIconOptionsIndex7 = 7;
    public static final int attrsLayoutParamsIndex48 = 48;
    public static final int attrsSearchOptionsIndex4 = 4;

    public static final int attrsToolbarIndex75 = 75;
    public static final int attrsSpinnerIndex19 = 19;
    public static final int attrsSpinnerIndex73 = 73;
    public static final int attrsIconOptionsIndex8 = 8;
    public static final int attrsLayoutParamsIndex49 = 49;
    public static final int attrsSearchOptionsIndex5 = 5;

    /**
     * attrsToolbar[0] is 16842948. It is placed here, after attrsToolbarIndex75, because of the
     * block layout and not because of its value.
     */
    public static final int attrsToolbarIndex0 = 0;
    public static final int attrsToolbarIndex76 = 76;
    public static final int attrsSpinnerIndex20 = 20;
    public static final int attrsSpinnerIndex74 = 74;
    public static final int attrsLayoutParamsIndex50 = 50;
    public static final int attrsSearchOptionsIndex6 = 6;

    public static final int attrsToolbarIndex1 = 1;
    public static final int attrsToolbarIndex77 = 77;
    public static final int attrsSpinnerIndex21 = 21;
    public static final int attrsSpinnerIndex75 = 75;
    public static final int attrsLayoutParamsIndex54 = 54;
    public static final int attrsSearchOptionsIndex7 = 7;

    public static final int attrsToolbarIndex2 = 2;
    public static final int attrsToolbarIndex78 = 78;
    public static final int attrsSpinnerIndex22 = 22;
    public static final int attrsSpinnerIndex76 = 76;
    public static final int attrsLayoutParamsIndex55 = 55;
    public static final int attrsSearchOptionsIndex8 = 8;

    public static final int attrsToolbarIndex3 = 3;
    public static final int attrsToolbarIndex79 = 79;
    public static final int attrsSpinnerIndex24 = 24;
    public static final int attrsSpinnerIndex77 = 77;
    public static final int attrsLayoutParamsIndex56 = 56;

    public static final int attrsToolbarIndex4 = 4;
    public static final int attrsToolbarIndex80 = 80;
    public static final int attrsSpinnerIndex25 = 25;
    public static final int attrsSpinnerIndex78 = 78;
    public static final int attrsLayoutParamsIndex57 = 57;

    public static final int attrsToolbarIndex5 = 5;
    public static final int attrsToolbarIndex81 = 81;
    public static final int attrsSpinnerIndex26 = 26;
    public static final int attrsSpinnerIndex79 = 79;
    public static final int attrsLayoutParamsIndex58 = 58;

    public static final int attrsToolbarIndex6 = 6;
    public static final int attrsToolbarIndex82 = 82;
    public static final int attrsSpinnerIndex27 = 27;
    public static final int attrsSpinnerIndex80 = 80;
    public static final int attrsLayoutParamsIndex59 = 59;
    /**
     * attrsVisibilityState[0] is 16842972 and attrsVisibilityState[1] is 16843551. Position 2
     * (2130969019) has no constant.
     */
    public static final int attrsVisibilityStateIndex0 = 0;

    public static final int attrsToolbarIndex7 = 7;
    public static final int attrsToolbarIndex83 = 83;
    public static final int attrsSpinnerIndex28 = 28;
    public static final int attrsSpinnerIndex81 = 81;
    /**
     * attrsLayoutParams[0] is 16842948. This is the same id as position 0 of attrsSpinner and
     * attrsToolbar.
     */
    public static final int attrsLayoutParamsIndex0 = 0;
    public static final int attrsLayoutParamsIndex60 = 60;
    public static final int attrsVisibilityStateIndex1 = 1;

    /**
     * Holds 29 ids in ascending order, like every array here. Keep that order when editing.
     * Inserting an id shifts every later entry by one, which moves the value that any index
     * constant past that point selects. The final modifier stops the field from being reassigned
     * but not its elements from being written. Every reader shares this one array object.
     */
    public static final int[] attrsCommon =
            {
                    2130968634, 2130968641, 2130968642, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773,
                    2130968774, 2130968810, 2130968825, 2130968826, 2130968849, 2130968922, 2130968928, 2130968934,
                    2130968935, 2130968937, 2130968947, 2130968960, 2130969063, 2130969113, 2130969148, 2130969153,
                    2130969154, 2130969230, 2130969233, 2130969304, 2130969314,
            };

    /**
     * The single id 16842931 also opens attrsAppBar and attrsLinearLayoutParams.
     */
    public static final int[] attrsAndroidEnabled =
            {
                    16842931,
            };

    /**
     * The single id 16843071 also appears at position 11 of attrsToolbar and attrsView, and at
     * position 8 of attrsSpinner.
     */
    public static final int[] attrsAndroidTheme =
            {
                    16843071,
            };

    /**
     * Of these six ids, five also appear in attrsCommon: 2130968634, 2130968641, 2130968922,
     * 2130969233 and 2130969314. Only 2130968736 is not shared.
     */
    public static final int[] attrsButton =
            {
                    2130968634, 2130968641, 2130968736, 2130968922, 2130969233, 2130969314,
            };

    public static final int[] attrsCardView =
            {
                    2130968864, 2130968948,
            };

    /**
     * Holds eight ids: one smaller id, 16842994, followed by seven larger ones. 16842994 also
     * opens attrsIncludeStub.
     */
    public static final int[] attrsCheckBox =
            {
                    16842994, 2130968684, 2130968685, 2130969052, 2130969053, 2130969110, 2130969190, 2130969192,
            };

    /**
     * Holds the same six ids in the same order as attrsStateListDrawable. These are still two
     * separate array objects, so a change to one is not seen through the other.
     */
    public static final int[] attrsColorStateList =
            {
                    16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
            };

    /**
     * 16843161 also makes up the whole of attrsStateDrawable and opens attrsDrawerArrow.
     */
    public static final int[] attrsCompoundButton =
            {
                    16842960, 16843161,
            };

    public static final int[] attrsDrawerArrow =
            {
                    16843161, 16843849, 16843850, 16843851,
            };

    public static final int[] attrsFontFamily =
            {
                    16843033, 2130969210, 2130969302, 2130969303,
            };

    /**
     * The first id, 16843074, also sits at position 2 of attrsSwitch.
     */
    public static final int[] attrsGradient =
            {
                    16843074, 2130969299, 2130969300, 2130969301,
            };

    public static final int[] attrsLayout =
            {
                    16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667,
            };

    /**
     * Holds 21 ids. Four of them, 2130968907, 2130968915, 2130969266 and 2130969292, also close
     * attrsTextStyle in the same order.
     */
    public static final int[] attrsMenuItem =
            {
                    16842804, 2130968628, 2130968629, 2130968630, 2130968631, 2130968632, 2130968833, 2130968834,
                    2130968835, 2130968836, 2130968838, 2130968839, 2130968840, 2130968841, 2130968887, 2130968907,
                    2130968915, 2130968979, 2130969046, 2130969266, 2130969292,
            };

    /**
     * Holds 125 ids, the most of any array here: two smaller ids followed by 123 larger ones from
     * 2130968576 upward.
     */
    public static final int[] attrsRecyclerView =
            {
                    16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
                    2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
                    2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
                    2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
                    2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968627, 2130968662, 2130968677,
                    2130968678, 2130968679, 2130968680, 2130968681, 2130968686, 2130968687, 2130968699, 2130968706,
                    2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968754,
                    2130968755, 2130968760, 2130968782, 2130968822, 2130968823, 2130968824, 2130968827, 2130968829,
                    2130968843, 2130968844, 2130968846, 2130968847, 2130968848, 2130968934, 2130968946, 2130969048,
                    2130969049, 2130969050, 2130969051, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058,
                    2130969059, 2130969060, 2130969061, 2130969062, 2130969129, 2130969130, 2130969131, 2130969147,
                    2130969149, 2130969157, 2130969159, 2130969160, 2130969161, 2130969176, 2130969177, 2130969178,
                    2130969179, 2130969200, 2130969201, 2130969237, 2130969277, 2130969278, 2130969279, 2130969280,
                    2130969282, 2130969283, 2130969284, 2130969285, 2130969288, 2130969289, 2130969316, 2130969317,
                    2130969318, 2130969319, 2130969334, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347,
                    2130969348, 2130969349, 2130969350, 2130969351, 2130969352,
            };

    public static final int[] attrsSearchView =
            {
                    2130968615,
            };

    /**
     * Holds three ids. The first, 16843173, also opens attrsGradientStop.
     */
    public static final int[] attrsSwitchCompat =
            {
                    16843173, 16843551, 2130968616,
            };

    public static final int[] attrsTextAppearance =
            {
                    16843015, 2130968682, 2130968688, 2130968689,
            };

    /**
     * Holds 109 ids: 29 smaller ones at positions 0 to 28, then 80 larger ones at positions 29 to
     * 108. That makes attrsToolbarIndex108 the last valid position, selecting 2130969335. Its
     * first 35 entries match attrsView.
     */
    public static final int[] attrsToolbar =
            {
                    16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                    16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
                    16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
                    2130968619, 2130968648, 2130968649, 2130968650, 2130968698, 2130968765, 2130968832, 2130968889,
                    2130968890, 2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896, 2130968897,
                    2130968898, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968988,
                    2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996,
                    2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004,
                    2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012,
                    2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020,
                    2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028,
                    2130969029, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037,
                    2130969038, 2130969104, 2130969137, 2130969144, 2130969152, 2130969327, 2130969328, 2130969335,
            };

    /**
     * Holds 84 ids: ten smaller ones at positions 0 to 9, then 74 larger ones. That makes
     * attrsSpinnerIndex83 the last valid position, selecting 2130969041.
     */
    public static final int[] attrsSpinner =
            {
                    16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16843039, 16843040, 16843071,
                    16843072, 2130968648, 2130968649, 2130968650, 2130968698, 2130968762, 2130968765, 2130968889,
                    2130968890, 2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896, 2130968897,
                    2130968898, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968981,
                    2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995,
                    2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003,
                    2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011,
                    2130969012, 2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019,
                    2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027,
                    2130969028, 2130969029, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036,
                    2130969037, 2130969038, 2130969041,
            };

    public static final int[] attrsTabLayout =
            {
                    2130968767, 2130968852,
            };

    /**
     * Holds 109 ids, agreeing with attrsToolbar through position 34. At position 35 this array has
     * 2130968821 where attrsToolbar has 2130968832, so from there on the two differ. A Toolbar
     * constant above 34 does not select the same id here.
     */
    public static final int[] attrsView =
            {
                    16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                    16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
                    16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
                    2130968619, 2130968648, 2130968649, 2130968650, 2130968698, 2130968765, 2130968821, 2130968832,
                    2130968889, 2130968890, 2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896,
                    2130968897, 2130968898, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905,
                    2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995,
                    2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003,
                    2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011,
                    2130969012, 2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969019,
                    2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027,
                    2130969028, 2130969029, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036,
                    2130969037, 2130969038, 2130969103, 2130969104, 2130969137, 2130969144, 2130969327, 2130969328,
            };

    public static final int[] attrsViewStub =
            {
                    2130968977, 2130969223,
            };

    /**
     * Holds seven ids: 16842931 followed by six larger ones.
     */
    public static final int[] attrsAppBar =
            {
                    16842931, 2130968983, 2130968984, 2130968985, 2130969030, 2130969039, 2130969040,
            };

    /**
     * Holds nine ids, and each position has its own attrsCollapsingToolbarIndex constant.
     */
    public static final int[] attrsCollapsingToolbar =
            {
                    2130968626, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968811,
                    2130968812,
            };

    public static final int[] attrsArrowToggle =
            {
                    2130968624, 2130968625, 2130968647, 2130968741, 2130968837, 2130968919, 2130969199, 2130969295,
            };

    /**
     * Holds six consecutive ids, 2130968908 to 2130968913.
     */
    public static final int[] attrsFontProvider =
            {
                    2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913,
            };

    /**
     * Holds ten ids. 2130968915 also appears in attrsMenuItem and attrsTextStyle.
     */
    public static final int[] attrsFontItem =
            {
                    16844082, 16844083, 16844095, 16844143, 16844144, 2130968906, 2130968914, 2130968915, 2130968916,
                    2130969331,
            };

    public static final int[] attrsGradientColor =
            {
                    16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                    16844049, 16844050, 16844051,
            };

    public static final int[] attrsGradientStop =
            {
                    16843173, 16844052,
            };

    public static final int[] attrsIconOptions =
            {
                    2130968618, 2130968676, 2130968781, 2130968801, 2130969124, 2130969168, 2130969169, 2130969170,
                    2130969337,
            };

    /**
     * Holds 17 ids. Its entries from position 1 onward equal the first 16 entries of
     * attrsTransformImage.
     */
    public static final int[] attrsTransformBase =
            {
                    16842972, 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                    16843770, 16843840, 2130968803, 2130968918, 2130969103, 2130969105, 2130969327, 2130969328,
            };

    /**
     * Holds 20 ids. The first 16 match attrsTransformTimed. This array then ends with 2130969339
     * to 2130969342, while attrsTransformTimed ends with 2130969338 to 2130969341.
     */
    public static final int[] attrsTransformImage =
            {
                    16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                    16843840, 2130968803, 2130968918, 2130969103, 2130969105, 2130969327, 2130969328, 2130969339,
                    2130969340, 2130969341, 2130969342,
            };

    public static final int[] attrsMotionKey =
            {
                    2130968803, 2130968832, 2130968918, 2130968976, 2130969105, 2130969137, 2130969139, 2130969140,
                    2130969141, 2130969142, 2130969195, 2130969327,
            };

    /**
     * Holds 23 ids. The first 14 match attrsTransformImage, and the remaining nine run 2130969106,
     * 2130969203 to 2130969209, and 2130969328.
     */
    public static final int[] attrsTransformCycle =
            {
                    16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                    16843840, 2130968803, 2130968918, 2130969103, 2130969105, 2130969106, 2130969203, 2130969204,
                    2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969328,
            };

    /**
     * Holds 20 ids, sharing its first 16 with attrsTransformImage.
     */
    public static final int[] attrsTransformTimed =
            {
                    16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                    16843840, 2130968803, 2130968918, 2130969103, 2130969105, 2130969327, 2130969328, 2130969338,
                    2130969339, 2130969340, 2130969341,
            };

    public static final int[] attrsMotionPosition =
            {
                    2130968918, 2130969105, 2130969107, 2130969108, 2130969117, 2130969119, 2130969120, 2130969329,
                    2130969330,
            };

    /**
     * Holds 67 ids: nine smaller ones at positions 0 to 8, then 58 larger ones. The highest
     * constant, attrsLayoutParamsIndex62, selects 2130969038, and positions 63 to 66 hold
     * 2130969085 to 2130969093.
     */
    public static final int[] attrsLayoutParams =
            {
                    16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
                    2130968648, 2130968649, 2130968650, 2130968698, 2130968765, 2130968988, 2130968989, 2130968990,
                    2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130968998,
                    2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005, 2130969006,
                    2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014,
                    2130969015, 2130969016, 2130969017, 2130969018, 2130969020, 2130969021, 2130969022, 2130969023,
                    2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969031, 2130969032,
                    2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969085, 2130969088,
                    2130969091, 2130969093,
            };

    /**
     * Holds nine ids. 16842948 sits at position 1 here, not at position 0 as in attrsSpinner.
     */
    public static final int[] attrsLinearLayout =
            {
                    16842927, 16842948, 16843046, 16843047, 16843048, 2130968826, 2130968828, 2130969089, 2130969186,
            };

    public static final int[] attrsLinearLayoutParams =
            {
                    16842931, 16842996, 16842997, 16843137,
            };

    public static final int[] attrsPopupOffset =
            {
                    16843436, 16843437,
            };

    /**
     * Holds six ids. Five of them also appear in attrsMenuEntry: 16842766, 16842960, 16843156,
     * 16843230 and 16843231. The sixth, 16843232, does not.
     */
    public static final int[] attrsMenuGroup =
            {
                    16842766, 16842960, 16843156, 16843230, 16843231, 16843232,
            };

    /**
     * Holds 23 ids: 13 smaller ones, then ten larger ones from 2130968589 upward.
     */
    public static final int[] attrsMenuEntry =
            {
                    16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                    16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607, 2130968609, 2130968617, 2130968768,
                    2130968943, 2130968944, 2130969116, 2130969185, 2130969320,
            };

    public static final int[] attrsMenuView =
            {
                    16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969150, 2130969228,
            };

    /**
     * Holds six consecutive ids, which is why attrsMockViewIndexN maps to 2130969094 plus N.
     */
    public static final int[] attrsMockView =
            {
                    2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099,
            };

    public static final int[] attrsMotionBehavior =
            {
                    2130968619, 2130968832, 2130969102, 2130969104, 2130969137, 2130969327,
            };

    public static final int[] attrsStateFlags =
            {
                    2130969118, 2130969121,
            };

    public static final int[] attrsPropertySet =
            {
                    2130968622, 2130968802, 2130968981, 2130969100, 2130969103, 2130969188,
            };

    public static final int[] attrsStateSet =
            {
                    2130968816,
            };

    public static final int[] attrsScrollMarker =
            {
                    2130968728, 2130969265,
            };

    public static final int[] attrsSearchOptions =
            {
                    2130968830, 2130968831, 2130969081, 2130969087, 2130969109, 2130969122, 2130969321, 2130969322,
                    2130969323,
            };

    public static final int[] attrsPopupWindow =
            {
                    16843126, 16843465, 2130969123,
            };

    public static final int[] attrsPopupState =
            {
                    2130969217,
            };

    /**
     * Holds five ids, with constants for positions 0, 1, 3 and 4.
     */
    public static final int[] attrsVisibilityState =
            {
                    16842972, 16843551, 2130969019, 2130969103, 2130969335,
            };

    public static final int[] attrsSwipeState =
            {
                    2130969125, 2130969128,
            };

    /**
     * Holds eleven ids: two smaller ones, 16842948 and 16842993, then nine larger ones.
     */
    public static final int[] attrsRecyclerList =
            {
                    16842948, 16842993, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130968982,
                    2130969166, 2130969198, 2130969211,
            };

    /**
     * Holds 17 ids: four smaller ones, then 13 larger ones.
     */
    public static final int[] attrsSearchBox =
            {
                    16842970, 16843039, 16843296, 16843364, 2130968729, 2130968761, 2130968817, 2130968920,
                    2130968945, 2130968980, 2130969155, 2130969156, 2130969174, 2130969175, 2130969229, 2130969234,
                    2130969336,
            };

    public static final int[] attrsSpinnerView =
            {
                    16842930, 16843126, 16843131, 16843362, 2130969148,
            };

    public static final int[] attrsStateItem =
            {
                    16842960, 2130968766,
            };

    /**
     * Holds the same six ids as attrsColorStateList, in a separate array object.
     */
    public static final int[] attrsStateListDrawable =
            {
                    16843036, 16843156, 16843157, 16843158, 16843532, 16843533,
            };

    public static final int[] attrsStateDrawable =
            {
                    16843161,
            };

    /**
     * The single id 2130968818 is read through attrsSwipeModeIndex0.
     */
    public static final int[] attrsSwipeMode =
            {
                    2130968818,
            };

    /**
     * Holds 14 ids: three smaller ones, then eleven larger ones. 16843074 sits at position 2.
     */
    public static final int[] attrsSwitch =
            {
                    16843044, 16843045, 16843074, 2130969189, 2130969202, 2130969235, 2130969236, 2130969238,
                    2130969296, 2130969297, 2130969298, 2130969324, 2130969325, 2130969326,
            };

    /**
     * Holds 16 ids: twelve smaller ones, then four larger ones shared with attrsMenuItem.
     */
    public static final int[] attrsTextStyle =
            {
                    16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                    16843108, 16843692, 16844165, 2130968907, 2130968915, 2130969266, 2130969292,
            };

    /**
     * Holds 30 ids. Ten of them also appear in attrsCommon: 2130968769 to 2130968774, 2130969063,
     * 2130969148, 2130969230 and 2130969304.
     */
    public static final int[] attrsToolbarView =
            {
                    16842927, 16843072, 2130968683, 2130968737, 2130968738, 2130968769, 2130968770, 2130968771,
                    2130968772, 2130968773, 2130968774, 2130969063, 2130969064, 2130969083, 2130969090, 2130969111,
                    2130969112, 2130969148, 2130969230, 2130969231, 2130969232, 2130969304, 2130969306, 2130969307,
                    2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313,
            };

    /**
     * Holds 14 ids, of which attrsTransformIndex0 to 10 cover positions 0 to 10.
     */
    public static final int[] attrsTransform =
            {
                    16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                    16843770, 16843840, 2130969144, 2130969145, 2130969146,
            };

    /**
     * Holds seven ids, of which constants cover positions 1 to 6.
     */
    public static final int[] attrsConstraintVariant =
            {
                    16842960, 2130968633, 2130968763, 2130968764, 2130968845, 2130969101, 2130969212,
            };

    public static final int[] attrsViewHelper =
            {
                    2130968766, 2130969162, 2130969163, 2130969164, 2130969165,
            };

    /**
     * Holds five ids: two smaller ones, 16842752 and 16842970, then three larger ones.
     */
    public static final int[] attrsViewTheme =
            {
                    16842752, 16842970, 2130969126, 2130969127, 2130969294,
            };

    /**
     * Holds three ids: one smaller id, 16842964, then 2130968643 and 2130968644.
     */
    public static final int[] attrsBackgroundTint =
            {
                    16842964, 2130968643, 2130968644,
            };

    /**
     * Holds three ids. 16842960 also opens attrsStateItem and attrsConstraintVariant, and 16842994
     * also opens attrsCheckBox.
     */
    public static final int[] attrsIncludeStub =
            {
                    16842960, 16842994, 16842995,
            };
}
