package com.google.firebase.icing;

public final class R {
    private R() {}

    public static final class attr {
        public static final int allowShortcuts = 2130903083;
        public static final int contentProviderUri = 2130903337;
        public static final int corpusId = 2130903353;
        public static final int corpusVersion = 2130903354;
        public static final int defaultIntentAction = 2130903378;
        public static final int defaultIntentActivity = 2130903379;
        public static final int defaultIntentData = 2130903380;
        public static final int documentMaxAgeSecs = 2130903402;
        public static final int featureType = 2130903472;
        public static final int indexPrefixes = 2130903544;
        public static final int inputEnabled = 2130903547;
        public static final int noIndex = 2130903737;
        public static final int paramName = 2130903760;
        public static final int paramValue = 2130903761;
        public static final int perAccountTemplate = 2130903769;
        public static final int schemaOrgProperty = 2130903819;
        public static final int schemaOrgType = 2130903820;
        public static final int searchEnabled = 2130903825;
        public static final int searchLabel = 2130903828;
        public static final int sectionContent = 2130903830;
        public static final int sectionFormat = 2130903831;
        public static final int sectionId = 2130903832;
        public static final int sectionType = 2130903833;
        public static final int sectionWeight = 2130903834;
        public static final int semanticallySearchable = 2130903842;
        public static final int settingsDescription = 2130903843;
        public static final int sourceClass = 2130903867;
        public static final int subsectionSeparator = 2130903894;
        public static final int toAddressesSection = 2130904002;
        public static final int trimmable = 2130904028;
        public static final int userInputSection = 2130904044;
        public static final int userInputTag = 2130904045;
        public static final int userInputValue = 2130904046;

        private attr() {}
    }

    public static final class id {
        public static final int contact = 2131296475;
        public static final int date = 2131296485;
        public static final int demote_common_words = 2131296493;
        public static final int demote_rfc822_hostnames = 2131296494;
        public static final int email = 2131296526;
        public static final int html = 2131296584;
        public static final int icon_uri = 2131296590;
        public static final int index_entity_types = 2131296654;
        public static final int instant_message = 2131296657;
        public static final int intent_action = 2131296658;
        public static final int intent_activity = 2131296659;
        public static final int intent_data = 2131296660;
        public static final int intent_data_id = 2131296661;
        public static final int intent_extra_data = 2131296662;
        public static final int large_icon_uri = 2131296673;
        public static final int match_global_nicknames = 2131296687;
        public static final int omnibox_title_section = 2131296736;
        public static final int omnibox_url_section = 2131296737;
        public static final int plain = 2131296756;
        public static final int rfc822 = 2131296769;
        public static final int text1 = 2131296904;
        public static final int text2 = 2131296905;
        public static final int thing_proto = 2131296921;
        public static final int url = 2131297078;

        private id() {}
    }

    public static final class styleable {
        public static final int[] AppDataSearch = new int[0x0];
        public static final int[] Corpus = {2130903337, 2130903353, 2130903354, 2130903402, 2130903769, 2130903820, 2130903842, 2130904028};
        public static final int Corpus_contentProviderUri = 0x0;
        public static final int Corpus_corpusId = 0x1;
        public static final int Corpus_corpusVersion = 0x2;
        public static final int Corpus_documentMaxAgeSecs = 0x3;
        public static final int Corpus_perAccountTemplate = 0x4;
        public static final int Corpus_schemaOrgType = 0x5;
        public static final int Corpus_semanticallySearchable = 0x6;
        public static final int Corpus_trimmable = 0x7;
        public static final int[] FeatureParam = {2130903760, 2130903761};
        public static final int FeatureParam_paramName = 0x0;
        public static final int FeatureParam_paramValue = 0x1;
        public static final int[] GlobalSearch = {2130903378, 2130903379, 2130903380, 2130903825, 2130903828, 2130903843};
        public static final int[] GlobalSearchCorpus = {2130903083};
        public static final int GlobalSearchCorpus_allowShortcuts = 0x0;
        public static final int[] GlobalSearchSection = {2130903830, 2130903833};
        public static final int GlobalSearchSection_sectionContent = 0x0;
        public static final int GlobalSearchSection_sectionType = 0x1;
        public static final int GlobalSearch_defaultIntentAction = 0x0;
        public static final int GlobalSearch_defaultIntentActivity = 0x1;
        public static final int GlobalSearch_defaultIntentData = 0x2;
        public static final int GlobalSearch_searchEnabled = 0x3;
        public static final int GlobalSearch_searchLabel = 0x4;
        public static final int GlobalSearch_settingsDescription = 0x5;
        public static final int[] IMECorpus = {2130903547, 2130903867, 2130904002, 2130904044, 2130904045, 2130904046};
        public static final int IMECorpus_inputEnabled = 0x0;
        public static final int IMECorpus_sourceClass = 0x1;
        public static final int IMECorpus_toAddressesSection = 0x2;
        public static final int IMECorpus_userInputSection = 0x3;
        public static final int IMECorpus_userInputTag = 0x4;
        public static final int IMECorpus_userInputValue = 0x5;
        public static final int Section_indexPrefixes = 0x0;
        public static final int Section_noIndex = 0x1;
        public static final int Section_schemaOrgProperty = 0x2;
        public static final int Section_sectionFormat = 0x3;
        public static final int Section_sectionId = 0x4;
        public static final int Section_sectionWeight = 0x5;
        public static final int Section_subsectionSeparator = 0x6;
        public static final int[] Section = {2130903544, 2130903737, 2130903819, 2130903831, 2130903832, 2130903834, 2130903894};
        public static final int SectionFeature_featureType = 0x0;
        public static final int[] SectionFeature = {2130903472};

        private styleable() {}
    }
}
