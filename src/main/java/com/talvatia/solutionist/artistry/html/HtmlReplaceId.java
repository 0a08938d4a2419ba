/*
 * Defines string constants used to build HTML reports, grouped by section: main, glossary, skin
 * type, trouble, sebum, sensitivity, hydration, elasticity, graph and hair loss. They come in two
 * shapes: tokens wrapped in <$ and $>, and bare lowercase keys joined by underscores. Code that
 * looks for one of them must use the exact value, since a bare key never matches a wrapped token.
 * The <$ prefix also keeps a shorter token from being a substring of a longer one: for example,
 * <$usebum-bar-progress-avg-value$> does not occur inside <$main-usebum-bar-progress-avg-value$>.
 */
package com.talvatia.solutionist.artistry.html;

public class HtmlReplaceId {
    /**
     * A plain word with no delimiters, unlike the tokens below.
     */
    public static final String NONE = "none";

    /**
     * A literal HTML fragment rather than a token: a star-on span nested inside a star-off span.
     */
    public static final String STAR_TAG = "<span class=\"star-off\"><span class=\"star-on\" ></span></span>";

    // diagnosis    main
    public static final String HAIR_SOLUTIONIST = "<$hair-solutionist$>";
    /**
     * The token pair for the hair and skin report variants. Each has its own name, so one template
     * can hold either token independently.
     */
    public static final String SKIN_SOLUTIONIST = "<$skin-solutionist$>";
    public static final String CUSTOMER_NAME = "<$customer-name$>";
    public static final String CUSTOMER_AGE = "<$customer-age$>";
    public static final String CUSTOMER_GENDER = "<$customer-gender$>";
    public static final String DIAG_DATE = "<$diagnosis-date$>";
    public static final String RATING_TITLE = "<$rating-title$>";
    public static final String SUMMARY_TITLE = "<$summary-title$>";
    public static final String DIAG_TITLE = "<$diag-title$>";

    /**
     * The diagnosis result and rating tokens share the diag- prefix. Their full text differs after
     * that prefix, so each one is matched separately.
     */
    public static final String DIAG_RESULT_LABEL = "<$diag-result-label$>";
    public static final String DIAG_RATING_LEVEL_LABEL = "<$diag-rating-level-label$>";
    public static final String DIAG_RATING_STYLE = "<$diag-rating-style$>";
    /**
     * The token text ends in rating-id, in the singular, although the constant name is plural.
     * Searches go by the value.
     */
    public static final String DIAG_RATING_IDS = "<$diag-rating-id$>";
    public static final String DIAG_RATING_DESC = "<$diag-rating-desc$>";

    /**
     * The progress bar tokens: the bar itself, its style, and the directions for the average
     * marker and the diagnosis marker.
     */
    public static final String BAR_PROGRESS = "<$bar-progress$>";
    public static final String BAR_PROGRESS_STYLE = "<$bar-progress-style$>";
    public static final String AVG_PROGRESS_DIRECTION = "<$avg-progress-direction$>";
    public static final String DIAG_PROGRESS_DIRECTION = "<$diag-progress-direction$>";

    /**
     * Bare keys with no <$ $> delimiters, unlike the bar tokens just above. The diag label has two
     * numbered variants, _1 and _2.
     */
    public static final String BAR_PROGRESS_AVG_LABEL = "bar_progress_avg_label";
    public static final String BAR_PROGRESS_DIAG_LABEL_1 = "bar_progress_diag_label_1";
    public static final String BAR_PROGRESS_DIAG_LABEL_2 = "bar_progress_diag_label_2";
    /**
     * DIAG_IMAGES and IMAGE_LIST are wrapped tokens. The caption names that follow are bare keys
     * ending in _text.
     */
    public static final String DIAG_IMAGES = "<$diag-images$>";
    public static final String IMAGE_LIST = "<$image-list$>";
    public static final String DIAG_IMAGE_TEXT = "diagnosis_image_text";
    public static final String FRONT_IMAGE_TEXT = "front_image_text";
    public static final String FRONT_DIAG_IMAGE_TEXT = "front_diag_image_text";
    public static final String TEMPORAL_IMAGE_TEXT = "temporal_image_text";
    public static final String TEMPORAL_DIAG_IMAGE_TEXT = "temporal_diag_image_text";
    public static final String TAKEN_IMAGE_TEXT = "taken_image_text";
    public static final String COMPARE_IMAGE_TEXT = "compare_image_text";

    // diagnosis    glossary
    public static final String SENSITIVITY_TEXT = "sensitivity_text";
    /**
     * Only sensitivity, trouble, hydration and elasticity have an _only_desc key. Sebum has just
     * its _text key.
     */
    public static final String SENSITIVITY_ONLY_DESC = "sensitivity_only_desc";
    public static final String TROUBLE_TEXT = "trouble_text";
    public static final String TROUBLE_ONLY_DESC = "trouble_only_desc";
    public static final String SEBUM_TEXT = "sebum_text";
    public static final String HYDRATION_TEXT = "hydration_text";
    public static final String HYDRATION_ONLY_DESC = "hydration_only_desc";
    public static final String ELASTICITY_TEXT = "elasticity_text";
    public static final String ELASTICITY_ONLY_DESC = "elasticity_only_desc";

    /**
     * Bare keys. The U and T zone tokens in the sebum group, such as UZONE_LABEL, are separate
     * wrapped values.
     */
    public static final String UZONE_TEXT = "uzone_text";
    public static final String TZONE_TEXT = "tzone_text";

    /**
     * The value is hair_loss_class, without the _text suffix that the constant name carries.
     */
    public static final String HAIR_LOSS_CLASS_TEXT = "hair_loss_class";


    // skin type
    public static final String SKIN_TYPE_RESULT_LABEL = "<$skin-type-result-label$>";
    /**
     * The skin type section has two tokens, a result label and a label.
     */
    public static final String SKIN_TYPE_LABEL = "<$skin-type-label$>";

    // trouble
    public static final String TROUBLE_RESULT_LABEL = "<$trouble-result-label$>";
    /**
     * Like the sensitivity and hydration groups, trouble uses a pair of progress tokens numbered
     * degree1 and degree2.
     */
    public static final String TROUBLE_LABEL = "<$trouble-label$>";
    public static final String TROUBLE_PROGRESS_DEGREE1 = "<$trouble-progress-degree1$>";
    public static final String TROUBLE_PROGRESS_DEGREE2 = "<$trouble-progress-degree2$>";
    public static final String TROUBLE_CIRCLE_LABEL = "<$trouble-circle-label$>";
    public static final String TROUBLE_DESC = "<$trouble-desc$>";

    // sebum
    public static final String SEBUM_CIRCLE_LABEL = "<$sebum-circle-label$>";
    public static final String SEBUM_DESC = "<$sebum-desc$>";
    /**
     * The T zone sebum tokens. Each one has a U zone twin below whose text differs only in the
     * leading t or u: value and direction for both diag and avg, plus two degree tokens.
     */
    public static final String TSEBUM_DIAG_PROGRESS_VALUE = "<$tsebum-diag-progress-value$>";
    public static final String TSEBUM_AVG_PROGRESS_VALUE = "<$tsebum-avg-progress-value$>";
    public static final String TSEBUM_DIAG_PROGRESS_DIRECTION = "<$tsebum-diag-progress-direction$>";
    public static final String TSEBUM_AVG_PROGRESS_DIRECTION = "<$tsebum-avg-progress-direction$>";
    public static final String TSEBUM_PROGRESS_DEGREE1 = "<$tsebum-progress-degree1$>";
    public static final String TSEBUM_PROGRESS_DEGREE2 = "<$tsebum-progress-degree2$>";

    public static final String USEBUM_DIAG_PROGRESS_VALUE = "<$usebum-diag-progress-value$>";
    public static final String USEBUM_AVG_PROGRESS_VALUE = "<$usebum-avg-progress-value$>";
    public static final String USEBUM_DIAG_PROGRESS_DIRECTION = "<$usebum-diag-progress-direction$>";
    public static final String USEBUM_AVG_PROGRESS_DIRECTION = "<$usebum-avg-progress-direction$>";

    /**
     * The U zone degree pair, matching TSEBUM_PROGRESS_DEGREE1 and TSEBUM_PROGRESS_DEGREE2.
     */
    public static final String USEBUM_PROGRESS_DEGREE1 = "<$usebum-progress-degree1$>";
    public static final String USEBUM_PROGRESS_DEGREE2 = "<$usebum-progress-degree2$>";

    /**
     * Result value and label tokens for each zone.
     */
    public static final String UZONE_RESULT_VALUE = "<$uzone-result-value$>";
    public static final String UZONE_LABEL = "<$uzone-label$>";

    public static final String TZONE_RESULT_VALUE = "<$tzone-result-value$>";
    public static final String TZONE_LABEL = "<$tzone-label$>";

    // sensitivity
    public static final String SENSITIVITY_RESULT_LABEL = "<$sensitivity-result-label$>";
    /**
     * The sensitivity tokens follow the same pattern as trouble: result label, label, two degree
     * tokens, a circle label and a description.
     */
    public static final String SENSITIVITY_LABEL = "<$sensitivity-label$>";
    public static final String SENSITIVITY_PROGRESS_DEGREE1 = "<$sensitivity-progress-degree1$>";
    public static final String SENSITIVITY_PROGRESS_DEGREE2 = "<$sensitivity-progress-degree2$>";
    public static final String SENSITIVITY_CIRCLE_LABEL = "<$sensitivity-circle-label$>";
    public static final String SENSITIVITY_DESC = "<$sensitivity-desc$>";

    // hydration
    public static final String HYDRATION_RESULT_LABEL = "<$hydration-result-label$>";
    /**
     * The hydration group has only a result label and a degree pair. The density tokens that
     * follow are listed under the same heading.
     */
    public static final String HYDRATION_PROGRESS_DEGREE1 = "<$hydration-progress-degree1$>";
    public static final String HYDRATION_PROGRESS_DEGREE2 = "<$hydration-progress-degree2$>";
    public static final String DENSITY_LABEL = "<$density-label$>";
    public static final String DENSITY_DIAG_PROGRESS_VALUE = "<$density-diag-progress-value$>";
    public static final String DENSITY_AVG_PROGRESS_VALUE = "<$density-avg-progress-value$>";
    /**
     * The token text ends in -value, which the constant names DENSITY_BAR_PROGRESS_AVG and
     * DENSITY_BAR_PROGRESS_DIAG do not show.
     */
    public static final String DENSITY_BAR_PROGRESS_AVG = "<$density-bar-progress-avg-value$>";
    public static final String DENSITY_BAR_PROGRESS_DIAG = "<$density-bar-progress-diag-value$>";
    public static final String DENSITY_PROGRESS_DEGREE1 = "<$density-progress-degree1$>";
    public static final String DENSITY_PROGRESS_DEGREE2 = "<$density-progress-degree2$>";
    public static final String DENSITY_DESC = "<$density-desc$>";
    public static final String DENSITY_UNIT = "<$density-unit$>";
    /**
     * Two separate extended-value tokens, one with the density- prefix and one with the diag-
     * prefix.
     */
    public static final String DENSITY_EXT_VALUE = "<$density-ext-value$>";
    public static final String DIAG_EXT_VALUE = "<$diag-ext-value$>";

    // elasticity
    public static final String ELASTICITY_RESULT_LABEL = "<$elasticity-result-label$>";
    /**
     * The elasticity section has only a result label and a degree pair.
     */
    public static final String ELASTICITY_PROGRESS_DEGREE1 = "<$elasticity-progress-degree1$>";
    public static final String ELASTICITY_PROGRESS_DEGREE2 = "<$elasticity-progress-degree2$>";

    // graph
    public static final String GRAPH_LEGEND_GOOD = "<$graph-legend-good$>";
    /**
     * Three legend tokens, for good, care needed and intensive. The constant name CARENEEDED drops
     * the hyphen that the token text keeps.
     */
    public static final String GRAPH_LEGEND_CARENEEDED = "<$graph-legend-care-needed$>";
    public static final String GRAPH_LEGEND_INTENSIVE = "<$graph-legend-intensive$>";
    /**
     * Image slot tokens for the graph and the profile picture.
     */
    public static final String GRAPH_IMG = "<$graph-img$>";
    public static final String PROFILE_IMAGE = "<$profile-image$>";

    // hair diagnosis based skin rating
    public static final String HTML_TITLE = "<$html-title$>";
    /**
     * Title and name label tokens for the hair diagnosis based skin rating page.
     */
    public static final String NAME_LABEL = "<$name-label$>";

    /**
     * The main- variants are distinct tokens from the unprefixed bar values at
     * USEBUM_BAR_PROGRESS_AVG_VALUE and after.
     */
    public static final String MAIN_USEBUM_BAR_PROGRESS_AVG_VALUE = "<$main-usebum-bar-progress-avg-value$>";
    public static final String MAIN_USEBUM_BAR_PROGRESS_DIAG_VALUE = "<$main-usebum-bar-progress-diag-value$>";
    public static final String MAIN_TSEBUM_BAR_PROGRESS_AVG_VALUE = "<$main-tsebum-bar-progress-avg-value$>";
    public static final String MAIN_TSEBUM_BAR_PROGRESS_DIAG_VALUE = "<$main-tsebum-bar-progress-diag-value$>";

    public static final String USEBUM_BAR_PROGRESS_AVG_VALUE = "<$usebum-bar-progress-avg-value$>";
    public static final String USEBUM_BAR_PROGRESS_DIAG_VALUE = "<$usebum-bar-progress-diag-value$>";
    public static final String TSEBUM_BAR_PROGRESS_AVG_VALUE = "<$tsebum-bar-progress-avg-value$>";
    public static final String TSEBUM_BAR_PROGRESS_DIAG_VALUE = "<$tsebum-bar-progress-diag-value$>";





    ////hair loss
    public static final String GENDER_LABEL = "<$gender-label$>";
    /**
     * Gender, age and date label tokens for the hair loss page. Their text differs from the
     * CUSTOMER_ and DIAG_DATE tokens above.
     */
    public static final String AGE_LABEL = "<$age-label$>";
    public static final String DATE_LABEL = "<$date-label$>";
    public static final String HAIR_LOSS_CIRCLE_LABEL = "<$hair-loss-circle-label$>";
    public static final String HAIR_LOSS_LABEL = "<$hair-loss-label$>";
    public static final String HAIR_LOSS_DESC = "<$hair-loss-desc$>";
    public static final String HAIR_LOSS_TYPE = "<$hair-loss-type$>";
    public static final String HAIR_LOSS_TYPE_IMAGE = "<$hair-loss-type-image$>";
    /**
     * The constant is named POINT, but the token text reads pointing.
     */
    public static final String HAIR_LOSS_POINT_LABEL = "<$hair-loss-pointing-label$>";
    public static final String PAGE_NUMBER = "<$page-number$>";
    public static final String HAIR_LOSS_PROGRESS_VALUE = "<$hair-loss-progress-value$>";
    /**
     * The avg and diag bar tokens end in -value, which the constant names do not.
     */
    public static final String HAIR_LOSS_BAR_PROGRESS_AVG = "<$hair-loss-bar-progress-avg-value$>";
    public static final String HAIR_LOSS_BAR_PROGRESS_DIAG = "<$hair-loss-bar-progress-diag-value$>";

    /**
     * The hair loss degree pair, named in the same pattern as the degree tokens in the other
     * sections.
     */
    public static final String HAIR_LOSS_PROGRESS_DEGREE1 = "<$hair-loss-progress-degree1$>";
    public static final String HAIR_LOSS_PROGRESS_DEGREE2 = "<$hair-loss-progress-degree2$>";





}
