/*
 * Translates French interface strings into English or Tunisian Arabic at display time, with French
 * as the source language that callers always pass in. The current language comes from
 * LocalAppLanguage. The package-level Text and Icon wrappers read it and run each label or content
 * description through translate before handing it to Material. translate looks first in
 * contentTranslations, a runtime map filled by registerTranslation, then in the built-in phrases
 * table parsed from a pipe-separated block, and finally falls back to substring replacement over
 * both. The two translated*Content functions forward to these wrappers, so whatever they render is
 * translated the same way.
 */
package tn.firstimmo.app

import androidx.compose.material3.Icon as MaterialIcon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text as MaterialText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

/**
 * Language code read by translate. "fr" returns text unchanged, "ar-TN" selects the Arabic column,
 * and any other value selects the English column, including an unrecognised code. Because this is
 * a static composition local, providing a new value recomposes the whole subtree under its
 * provider rather than only the readers.
 */
val LocalAppLanguage = staticCompositionLocalOf { "fr" }
/**
 * Callback for switching language. The default is an empty lambda, so calling it where no provider
 * supplies a real handler does nothing.
 */
val LocalLanguageChange = staticCompositionLocalOf<(String) -> Unit> { {} }

/**
 * Runtime translations keyed by the exact French string, with English as the first element of the
 * pair and Arabic as the second. translate checks this map before the built-in phrases, so for
 * exact matches a registered entry takes precedence over a built-in row with the same key. Entries
 * stay for the life of the process, and every later translate call sees them.
 */
val contentTranslations = mutableMapOf<String, Pair<String, String>>()

/**
 * Returns text in the requested language, trying an exact lookup first and fragment replacement
 * second. If the input has no known key and contains no known fragment, it comes back unchanged,
 * so untranslated French still displays.
 */
fun translate(text: String, language: String): String {
    // Every key is French, so French needs no lookup and neither map is read.
    if (language == "fr") return text
    // Exact lookups compare the full string, including case, spacing and any embedded newline.
    // "Villa avec piscine et jardin" matches, but the same text with a trailing space falls
    // through to fragment replacement.
    contentTranslations[text]?.let { return pickTranslation(language, it) }
    // The built-in table is consulted only when no runtime entry exists for this exact string.
    phrases[text]?.let { return pickTranslation(language, it) }
    // No exact match: replace every known French fragment, longest first.
    var translated = text
    // Longest keys go first so that a longer key is replaced before a shorter key inside it can
    // break it up. In English, "3 biens" first meets "biens" (5 chars) and becomes "3 properties",
    // after which "bien" (4 chars) no longer occurs. In the opposite order, "bien" would be
    // replaced first and leave "3 propertys". The combined list is rebuilt and sorted on each call
    // that reaches here. The sort is stable, so when both maps hold the same key with different
    // values, the phrases entry is tried first.
    for ((french, localized) in (phrases.entries + contentTranslations.entries).sortedByDescending { it.key.length }) {
        // Keys shorter than four characters never take part here and translate only on an exact
        // match. Matching is by plain substring, not whole words, and each replacement applies to
        // the already partly translated string. Example: "1 200 TND / mois" contains " / mois" and
        // becomes "1 200 TND / month".
        if (french.length >= 4 && translated.contains(french)) {
            // replace swaps every occurrence of the fragment, not only the first one.
            translated = translated.replace(french, pickTranslation(language, localized))
        }
    }
    // When only part of the text matched, the result can mix languages. In Arabic, "Villa à
    // Sousse" first has "Sousse" (6 chars) replaced, then "Villa" (5 chars), giving "فيلا à سوسة"
    // because "à" is no key.
    return translated
}

/**
 * Arabic is chosen only for exactly "ar-TN". Every other code, including "en" and "ar" alone, gets
 * the first element, which is the English text.
 */
private fun pickTranslation(language: String, pair: Pair<String, String>) =
    if (language == "ar-TN") pair.second else pair.first

/**
 * Adds or replaces a runtime translation for the French text fr. A later call with the same fr
 * overwrites the earlier pair.
 */
fun registerTranslation(fr: String, en: String, ar: String) {
    // A blank French key is ignored. So is a call where both translations are blank, since that
    // entry would only map French to itself.
    if (fr.isNotBlank() && (en.isNotBlank() || ar.isNotBlank())) {
        // A blank side falls back to the French text. registerTranslation("Jardin", "Garden", "")
        // stores ("Garden", "Jardin"), so English shows "Garden" and Arabic shows "Jardin".
        // Non-blank values are stored exactly as given, without trimming.
        contentTranslations[fr] = en.ifBlank { fr } to ar.ifBlank { fr }
    }
}

/**
 * Replacement for Material's Text within this package: callers write the French string, and it is
 * translated for the current language before display. Because it reads LocalAppLanguage, the shown
 * string follows whatever language is provided. All styling parameters pass through unchanged, and
 * style defaults to the ambient LocalTextStyle.
 */
@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    lineHeight: TextUnit = TextUnit.Unspecified,
    style: TextStyle = LocalTextStyle.current
) {
    // Translation runs on every recomposition of this call, so a string that only matches by
    // fragments repeats the sort and replacement work each time.
    MaterialText(
        text = translate(text, LocalAppLanguage.current),
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        letterSpacing = letterSpacing,
        lineHeight = lineHeight,
        style = style
    )
}

/**
 * Icon wrapper with the same role as Text. Only the accessibility description is translated; the
 * image, modifier and tint pass straight through.
 */
@Composable
fun Icon(
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current
) {
    // A null description stays null, which Material treats as a decorative icon with nothing
    // announced. Only non-null descriptions go through translate.
    MaterialIcon(
        imageVector = imageVector,
        contentDescription = contentDescription?.let { translate(it, LocalAppLanguage.current) },
        modifier = modifier,
        tint = tint
    )
}

// Rows are French|English|Arabic; a literal \n in a row stands for a line break.
private val phrases = buildMap {
    // Only rows with exactly two pipes are kept, and other lines are skipped without error.
    // trimIndent removes only the common indentation, so the extra leading space in the " / mois"
    // and " / nuit" rows stays part of those keys and values. The same holds for the trailing
    // space in "Bonjour ", so those fragments keep their spacing when substituted. When two rows
    // share a French key, put keeps the later one.
    fun add(fr: String, en: String, ar: String) {
        put(fr, en to ar)
    }
    """
    Accueil|Home|الرئيسية
    Recherche|Search|لوّج
    Enregistrés|Saved|المسجّلين
    Mon immo|My property|عقاراتي
    Compte|Account|حسابي
    Acheter|Buy|اشري
    Louer|Rent|اكري
    Séjour|Stays|إقامة قصيرة
    Vendre|Sell|بيع
    TUNISIE|TUNISIA|تونس
    Toute la Tunisie|All Tunisia|تونس الكل
    Tous|All|الكل
    Toutes|Any|الكل
    Villa|Villa|فيلا
    Appartement|Apartment|شقة
    Terrain|Land|أرض
    Local commercial|Commercial property|محل تجاري
    Message|Message|ميساج
    Visiter|Request a visit|اطلب زيارة
    Retour|Back|ارجع
    Enregistrer|Save|سجّل
    VOTRE PROCHAINE ADRESSE|YOUR NEXT ADDRESS|عنوانك الجديد
    Une nouvelle vie\ncommence ici.|A new chapter\nstarts here.|حياة جديدة\nتبدا من هنا.
    Achetez, louez et imaginez votre avenir en Tunisie avec 1stimmo.|Buy, rent and imagine your future in Tunisia with 1stimmo.|اشري، اكري وخمّم في مستقبلك في تونس مع 1stimmo.
    PROTOTYPE · Annonces de démonstration|PREVIEW · Sample listings|نسخة تجريبية · إعلانات مثال
    Découvrir les biens|Explore properties|اكتشف العقارات
    L’IMMOBILIER, PLUS PROCHE DE VOUS|PROPERTY, CLOSER TO YOU|العقار، أقرب ليك
    Trouvez votre\nplace au soleil.|Find your\nplace in the sun.|القى بلاصتك\nتحت الشمس.
    De Tunis à Hammamet, un lieu qui vous ressemble.|From Tunis to Hammamet, somewhere that feels like you.|من تونس للحمامات، بلاصة تشبهلك.
    Où souhaitez-vous vivre ?|Where would you like to live?|وين تحب تسكن؟
    À découvrir|Worth exploring|اكتشف
    Tout voir →|View all →|شوف الكل ←
    Votre projet mérite\nun vrai partenaire.|Your project deserves\na trusted partner.|مشروعك يستحق\nشريك تثق فيه.
    Estimation, vente et location : avancez avec 1stimmo.|Valuation, selling and renting: move forward with 1stimmo.|تقييم، بيع وكراء: تقدّم مع 1stimmo.
    Faire estimer mon bien|Value my property|قيّم عقاري
    Votre recherche|Your search|البحث متاعك
    Filtres|Filters|فلترة
    Trier|Sort|رتّب
    Notre sélection|Our selection|اختياراتنا
    Enregistrer cette recherche|Save this search|سجّل البحث هذا
    Recherche enregistrée|Search saved|البحث تسجّل
    Aucun bien pour ces critères|No matching properties|ما لقيناش عقارات بالمواصفات هاذي
    Essayez une autre ville ou un budget plus large.|Try another town or a higher budget.|جرّب مدينة أخرى ولا ميزانية أكبر.
    Réinitialiser les filtres|Reset filters|فسّخ الفلترة
    Vos bonnes adresses|Your shortlist|اختياراتك
    Retrouvez vos biens et vos recherches.|Keep your properties and searches together.|القى عقاراتك وأبحاثك في نفس البلاصة.
    Favoris|Favorites|المفضّلين
    Recherches|Searches|الأبحاث
    Votre prochaine adresse vous attend|Your next address is waiting|عنوانك الجاي يستنّاك
    Touchez le cœur d’une annonce pour la retrouver ici.|Tap a listing’s heart to save it here.|اضغط عالقلب باش تلقى الإعلان هنا.
    Gardez vos critères|Keep your search criteria|خلّي مواصفات بحثك
    Enregistrez une recherche pour retrouver les mêmes filtres en un geste.|Save a search and return to the same filters in one tap.|سجّل البحث باش ترجع لنفس الفلترة بلمسة.
    RECHERCHE ENREGISTRÉE|SAVED SEARCH|بحث مسجّل
    Toutes pièces|Any number of rooms|أي عدد غرف
    Synchronisée avec votre compte · aucune notification|Synced to your account · no notifications|متزامن مع حسابك · من غير إشعارات
    Voir les biens|View properties|شوف العقارات
    Supprimer la recherche|Delete search|فسّخ البحث
    Votre patrimoine, vos projets, vos visites.|Your property, your plans, your visits.|عقاراتك، مشاريعك وزياراتك.
    Votre annonce prend forme.|Your listing is taking shape.|إعلانك قاعد يتحضّر.
    Un bien à vendre ou à louer ?|Selling or renting a property?|عندك عقار للبيع ولا للكراء؟
    Ville à compléter|Add a town|كمّل المدينة
    Préparez votre projet et rassemblez les informations de votre bien.|Prepare your project and gather your property details.|حضّر مشروعك ولمّ معلومات عقارك.
    Reprendre mon brouillon|Continue my draft|كمّل المسودّة
    Créer mon annonce|Create my listing|اعمل إعلاني
    Brouillon local · synchronisation à réessayer|Local draft · retry syncing|مسودّة في التليفون · عاود المزامنة
    Brouillon synchronisé · aucune publication|Draft synced · not published|المسودّة متزامنة · ما تنشرتش
    Préparez votre brouillon privé|Prepare your private draft|حضّر مسودّتك الخاصة
    Réessayer la sauvegarde|Retry saving|عاود الحفظ
    Préparer une estimation|Prepare a valuation|حضّر تقييم
    Vos visites|Your visits|زياراتك
    Aucune visite pour le moment|No visits yet|ما عندكش زيارات لتوّا
    Choisissez un bien et demandez une visite à confirmer avec l’agence.|Choose a property and request a visit for the agency to confirm.|اختار عقار واطلب زيارة تتأكّد مع الوكالة.
    DEMANDE ENREGISTRÉE · À CONFIRMER|REQUEST SAVED · TO BE CONFIRMED|الطلب تسجّل · يستنّى التأكيد
    créneau à convenir|time to be arranged|الوقت نتّفقوا عليه
    Voir le bien|View property|شوف العقار
    Retirer de mes visites|Cancel visit request|الغي طلب الزيارة
    Votre espace 1stimmo|Your 1stimmo account|فضاء 1stimmo متاعك
    Tout votre projet, au même endroit.|Your whole project in one place.|مشروعك الكل في نفس البلاصة.
    Votre compte est connecté|You’re signed in|حسابك مفتوح
    Avançons ensemble.|Let’s move forward together.|نتقدّموا مع بعضنا.
    Retrouvez vos favoris, vos recherches et votre projet sur tous vos appareils.|Access your favorites, searches and project on every device.|القى المفضّلين والأبحاث ومشروعك في أجهزتك الكل.
    Se déconnecter|Sign out|اخرج من الحساب
    Se connecter ou créer un compte|Sign in or create an account|ادخل ولا اعمل حساب
    Mes visites|My visits|زياراتي
    Mes favoris|My favorites|المفضّلين متاعي
    Mes recherches|My searches|أبحاثي
    Mes demandes|My inquiries|طلباتي
    À propos de 1stimmo|About 1stimmo|على 1stimmo
    Affinez votre recherche|Refine your search|دقّق بحثك
    Localisation|Location|البلاصة
    Type de bien|Property type|نوع العقار
    Pièces minimum|Minimum rooms|أقل عدد غرف
    Afficher les biens|Show properties|ورّيني العقارات
    Réinitialiser|Reset|ارجع من الأوّل
    Trier les biens|Sort properties|رتّب العقارات
    Prix croissant|Price: low to high|السوم من الأقل للأكثر
    Prix décroissant|Price: high to low|السوم من الأكثر للأقل
    Prix au m² croissant|Price per m²: low to high|سوم المتر من الأقل للأكثر
    Nombre de pièces|Most rooms first|عدد الغرف
    Surface croissante|Area: small to large|المساحة من الأصغر للأكبر
    Surface décroissante|Area: large to small|المساحة من الأكبر للأصغر
    Fermer|Close|سكّر
    Compris|Got it|فهمت
    Réessayer|Try again|عاود جرّب
    Créer mon compte|Create my account|اعمل حسابي
    Heureux de vous retrouver|Welcome back|مرحبا بيك مرّة أخرى
    Synchronisez vos favoris, vos recherches et votre projet entre le site et l’application.|Sync favorites, searches and your project between the website and app.|زامن المفضّلين وأبحاثك ومشروعك بين السيت والتطبيق.
    Votre nom|Your name|اسمك
    Adresse e-mail|Email address|الإيميل
    Mot de passe|Password|كلمة السر
    Au moins 12 caractères.|At least 12 characters.|12 حرف على الأقل.
    J’ai déjà un compte|I already have an account|عندي حساب
    Créer un compte|Create an account|اعمل حساب
    Se connecter|Sign in|ادخل
    Plus tard|Later|بعد
    Aucun e-mail de vérification ou de récupération n’est envoyé dans cette première version.|Verification and password-reset emails are not available in this first version.|في النسخة الأولى هاذي، ما نبعثوش إيميل تأكيد ولا استرجاع كلمة السر.
    Contacter 1stimmo|Contact 1stimmo|اتّصل بـ1stimmo
    Votre demande|Your inquiry|طلبك
    Enregistrer ma demande|Save my inquiry|سجّل طلبي
    Annuler|Cancel|الغي
    Aucune demande enregistrée. Contactez-nous depuis une fiche de bien.|No inquiries yet. Contact us from a property page.|ما فماش طلبات مسجّلة. اتّصل بينا من صفحة العقار.
    Demande enregistrée · réponse non configurée|Inquiry saved · replies not configured|الطلب تسجّل · الردود مازالت موش مفعّلة
    Un lieu pour vous projeter|Picture yourself here|تخيّل روحك هنا
    Exemple de bien · Photos de démonstration · Disponibilité et prix fictifs.|Sample listing · Demo photos · Illustrative availability and prices.|إعلان مثال · تصاور تجريبية · السوم والتوفّر موش حقيقيين.
    Demande de visite · à confirmer|Visit request · awaiting confirmation|طلب زيارة · يستنّى التأكيد
    Dans le même esprit|You may also like|ينجّم يعجبك زادة
    Caractéristiques|Features|المواصفات
    Voir les caractéristiques|View features|شوف المواصفات
    Prix et conditions|Price and terms|السوم والشروط
    Loyer mensuel|Monthly rent|الكراء بالشهر
    Prix de vente|Sale price|سوم البيع
    Charges et dépôt de garantie : non renseignés|Charges and security deposit: not specified|المصاريف والضمان: موش مذكورين
    Frais annexes : non renseignés|Additional costs: not specified|المصاريف الإضافية: موش مذكورين
    Prix fictif à titre de démonstration.|Illustrative price for this demo.|سوم تجريبي للمثال.
    Plan du bien|Floor plan|بلان العقار
    Le plan n’a pas encore été ajouté à cette annonce.|No floor plan has been added to this listing yet.|البلان مازال ما تزادش للإعلان.
    Demander le plan|Request floor plan|اطلب البلان
    Le quartier|The neighborhood|الحومة
    L’emplacement précis sera communiqué par le conseiller.|Your adviser will share the exact location.|المستشار يعطيك البلاصة بالضبط.
    Votre agence|Your agency|وكالتك
    Un accompagnement à chaque étape de votre projet en Tunisie.|Support at every stage of your property journey in Tunisia.|نرافقوك في كل مرحلة من مشروعك في تونس.
    Contacter un conseiller|Contact an adviser|اتّصل بمستشار
    Continuer|Continue|كمّل
    Enregistrer et quitter|Save and exit|سجّل واخرج
    Quel bien proposez-vous ?|What property are you listing?|شنوّة العقار اللي تعرض فيه؟
    Où se trouve votre bien ?|Where is your property?|وين موجود عقارك؟
    Présentez votre bien|Describe your property|عرّف بعقارك
    Votre brouillon est prêt|Your draft is ready|المسودّة حاضرة
    Votre projet|Your project|مشروعك
    Ville *|Town *|المدينة *
    Quartier / adresse *|Neighborhood / address *|الحومة / العنوان *
    Surface en m² *|Area in m² *|المساحة بالمتر المربّع *
    Loyer mensuel en TND *|Monthly rent in TND *|الكراء بالشهر بالدينار *
    Prix en TND *|Price in TND *|السوم بالدينار *
    Description *|Description *|الوصف *
    Terminer le brouillon|Finish draft|كمّل المسودّة
    Langue|Language|اللغة
    Continuer avec Google|Continue with Google|كمّل بـGoogle
    Continuer avec Facebook|Continue with Facebook|كمّل بـFacebook
    Les connexions sociales non configurées sont désactivées.|Social sign-in stays disabled until it is configured.|الدخول بحسابات السوشيال يبقى معطّل لين يتضبط.
    Ou avec votre e-mail|Or use your email|ولا بالإيميل متاعك
    Aucun navigateur disponible.|No browser is available.|ما فماش متصفّح متوفّر.
    Connexion expirée. Recommencez avec Google ou Facebook.|Sign-in expired. Start again with Google or Facebook.|الدخول وفات مدّتو. عاود بـGoogle ولا Facebook.
    Gouvernorat|Governorate|الولاية
    Tous les gouvernorats|All governorates|الولايات الكل
    Chercher une ville ou un quartier|Search for a town or neighborhood|لوّج على مدينة ولا حومة
    Choisir une localisation|Choose a location|اختار البلاصة
    Rechercher|Search|لوّج
    Aucun lieu trouvé|No places found|ما لقيناش البلاصة
    Carte|Map|الخريطة
    Voir sur la carte|View on map|شوف عالخريطة
    Rechercher dans cette zone|Search this area|لوّج في المنطقة هاذي
    Zone de carte active|Map area filter active|فلترة منطقة الخريطة مفعّلة
    Effacer la zone|Clear map area|فسّخ المنطقة
    La carte ne charge pas. Vérifiez votre connexion.|The map could not load. Check your connection.|الخريطة ما تحلّتش. ثبّت الكونكسيون.
    Arrivée|Check-in|الوصول
    Départ|Check-out|الخروج
    Voyageurs|Guests|الضيوف
    Demandes de séjour|Stay requests|طلبات الإقامة
    Demander ce séjour|Request this stay|اطلب الإقامة هاذي
    Vos séjours|Your stays|إقاماتك
    Aucune demande de séjour|No stay requests yet|ما فماش طلب إقامة لتوّا
    Demande à confirmer · aucun paiement|Pending request · no payment|طلب يستنّى التأكيد · من غير خلّاص
    Annuler la demande|Cancel request|الغي الطلب
    Dates et voyageurs|Dates and guests|التواريخ والضيوف
    Voir les disponibilités|Check availability|شوف التوفّر
    Dates indicatives · disponibilité à confirmer|Requested dates · availability to be confirmed|تواريخ مطلوبة · التوفّر يتأكّد بعد
    Sélectionnez des dates valides.|Choose valid dates.|اختار تواريخ صحيحة.
    Le départ doit être après l’arrivée.|Check-out must be after check-in.|الخروج لازم يكون بعد الوصول.
    Aucune réservation ni paiement immédiat.|No instant booking or payment.|موش حجز مؤكّد وما فماش خلّاص توّا.
    Capacité|Capacity|عدد الضيوف
    Séjour minimum|Minimum stay|أقل مدّة إقامة
    Prix par nuit|Nightly price|السوم لليلة
    Total indicatif|Estimated total|المجموع التقريبي
    Choisissez vos dates pour continuer.|Choose your dates to continue.|اختار التواريخ باش تكمّل.
    Disponibilité à confirmer|Availability to be confirmed|التوفّر يتأكّد بعد
    Piscine privée|Private pool|بيسين خاصة
    Jardin arboré|Landscaped garden|جردة بالشجر
    Terrasse ombragée|Shaded terrace|تراس مظلّل
    Stationnement|Parking|بلاصة كرهبة
    Terrasse|Terrace|تراس
    Vue mer illustrative|Illustrative sea view|إطلالة عالبحر للمثال
    Séjour lumineux|Bright living area|صالون مضوي
    Cuisine équipée|Equipped kitchen|كوجينة مجهّزة
    Climatisation|Air conditioning|كليماتيزور
    Jardin|Garden|جردة
    Lumineux|Bright|مضوي
    Accès à confirmer|Access to be confirmed|الدخول يتأكّد بعد
    Constructibilité à vérifier|Planning permission to be checked|رخصة البناء يلزم تتثبّت
    Villa avec piscine et jardin|Villa with pool and garden|فيلا ببيسين وجردة
    Un appartement ouvert sur la mer|An apartment open to the sea|شقة محلولة عالبحر
    Duplex lumineux avec terrasse|Bright duplex with terrace|دوبلاكس مضوي بتراس
    Villa contemporaine au calme|Quiet contemporary villa|فيلا عصرية في بلاصة هادئة
    Votre pied-à-terre à La Marsa|Your base in La Marsa|بلاصتك في المرسى
    Terrain pour votre prochain projet|Land for your next project|أرض لمشروعك الجاي
    EXEMPLE|SAMPLE|مثال
    LOCATION|RENTAL|كراء
    VENTE|FOR SALE|للبيع
    SÉJOUR|SHORT STAY|إقامة قصيرة
    Photos de démonstration|Demo photos|تصاور تجريبية
    Bonjour |Hello |عسلامة 
    bien|property|عقار
    biens|properties|عقارات
    Budget maximum|Maximum budget|أقصى ميزانية
    Prix minimum|Minimum price|أقل سوم
    Prix maximum|Maximum price|أقصى سوم
    Surface maximum|Maximum area|أقصى مساحة
    Surface minimum et maximum|Minimum and maximum area|أقل وأقصى مساحة
    Budget minimum et maximum|Minimum and maximum budget|أقل وأقصى ميزانية
    Zone dessinée active|Drawn area filter active|فلترة المنطقة المرسومة مفعّلة
    Tracer une zone|Draw an area|ارسم منطقة
    Minimum|Minimum|الأقل
    Maximum|Maximum|الأكثر
    Le minimum ne peut pas dépasser le maximum.|The minimum cannot exceed the maximum.|الأقل ما ينجمش يفوت الأكثر.
    Surface minimum|Minimum area|أقل مساحة
    pièces min.|rooms min.|غرف على الأقل
     / mois| / month| / شهر
     / nuit| / night| / ليلة
    nuits|nights|ليالي
    nuit|night|ليلة
    voyageurs|guests|ضيوف
    minimum|minimum|على الأقل
    démonstration|demo|تجريبي
    Référence|Reference|المرجع
    MON ANNONCE|MY LISTING|إعلاني
    Retour à la liste|Back to listings|ارجع للإعلانات
    Fermer la galerie|Close gallery|سكّر التصاور
    Catalogue d’exemple · compte synchronisé|Sample catalog · account synced|عقارات مثال · الحساب متزامن
    1stimmo · Votre agence immobilière en Tunisie. Les annonces de cette version sont des exemples fictifs. Les favoris, recherches, brouillons et demandes sont sauvegardés dans votre compte.|1stimmo · Your property agency in Tunisia. Listings in this version are fictional samples. Your favorites, searches, drafts and requests are saved in your account.|1stimmo · وكالتك العقارية في تونس. الإعلانات في النسخة هاذي أمثلة موش عقارات حقيقية. المفضّلين والأبحاث والمسودّات والطلبات محفوظين في حسابك.
    Aperçu hors ligne · annonces d’exemple non actualisées|Offline preview · sample listings may be out of date|عرض من غير كونكسيون · إعلانات مثال موش محدّثة
    Brouillon privé · sauvegarde dans votre compte en quittant · aucune publication.|Private draft · saved to your account on exit · not published.|مسودّة خاصة · تتحفظ في حسابك كي تخرج · ما تتنشرش.
    Demande de visite enregistrée · à confirmer avec l’agence. Aucun rendez-vous n’est encore fixé.|Visit request saved · the agency still needs to confirm it. No appointment has been booked.|طلب الزيارة تسجّل · الوكالة مازال يلزمها تأكّد. ما فماش موعد مؤكّد لتوّا.
    Exemple : La Marsa, Gammarth. L’adresse reste privée dans votre brouillon.|Example: La Marsa, Gammarth. The address stays private in your draft.|مثال: المرسى، قمرت. العنوان يبقى خاص في المسودّة.
    La demande de plan sera disponible lorsque la messagerie de l’agence sera connectée. Aucun document n’est disponible pour ce bien de démonstration.|Floor-plan requests will be available once agency messaging is connected. No plan is available for this sample property.|طلب البلان يتفعّل كي تخدم مراسلة الوكالة. ما فماش بلان متوفّر للعقار التجريبي هذا.
    Les coordonnées officielles de 1stimmo restent à configurer. Aucun appel ni message n’est transmis dans cette version.|Official 1stimmo contact details still need to be configured. No calls or external messages are sent in this version.|معطيات الاتصال الرسمية بـ1stimmo مازالت باش تتضبط. في النسخة هاذي ما نعملوش مكالمات وما نبعثوش ميساجات لبرّا.
    L’estimation personnalisée sera proposée par votre conseiller lorsque le service de l’agence sera connecté.|Your adviser will offer a tailored valuation once the agency service is connected.|المستشار يقترح عليك تقييم خاص كي يتفعّل سيرفيس الوكالة.
    Pour préparer une estimation avec 1stimmo : renseignez le type de bien, sa localisation, sa surface et son état dans votre brouillon. L’estimation sera réalisée par un conseiller lorsque le service de l’agence sera connecté.|To prepare a valuation, add the property type, location, area and condition to your draft. An adviser will provide the valuation when the agency service is connected.|باش تحضّر تقييم مع 1stimmo، زيد نوع العقار وبلاصتو ومساحتو وحالتو في المسودّة. المستشار يعمل التقييم كي يتفعّل سيرفيس الوكالة.
    Recherche enregistrée dans votre compte. Les notifications ne sont pas encore configurées.|Search saved to your account. Notifications are not configured yet.|البحث تسجّل في حسابك. الإشعارات مازالت موش مفعّلة.
    Retrouvez ce brouillon dans Mon immo et sur le site. La publication et les photos de votre propre annonce ne sont pas encore disponibles.|Find this draft in My property and on the website. Publishing and uploading your own listing photos are not available yet.|القى المسودّة في عقاراتي وعلى السيت. النشر وتصاور إعلانك الخاص مازالوا موش متوفّرين.
    Votre demande a été enregistrée dans votre compte. Les réponses du conseiller et l’envoi d’e-mails ne sont pas encore configurés.|Your inquiry is saved to your account. Adviser replies and email delivery are not configured yet.|طلبك تسجّل في حسابك. ردود المستشار وبعث الإيميلات مازالوا موش مفعّلين.
    Votre demande sera enregistrée dans votre espace. L’envoi d’e-mails et les réponses du conseiller ne sont pas encore configurés.|Your inquiry will be saved to your account. Email delivery and adviser replies are not configured yet.|طلبك باش يتسجّل في فضائك. بعث الإيميلات وردود المستشار مازالوا موش مفعّلين.
    Connexion au serveur impossible. Vérifiez votre connexion et réessayez.|Could not connect to the server. Check your connection and try again.|ما نجّمناش نتّصلوا بالسيرفر. ثبّت الكونكسيون وعاود جرّب.
    Compte connecté. Certaines données n’ont pas pu être actualisées. Réessayez avec le bouton d’actualisation.|Signed in. Some data could not be refreshed. Try the refresh button.|الحساب مفتوح. بعض المعطيات ما تحدّثتش. جرّب زرّ التحديث.
    Vous êtes déconnecté de cet appareil. La fermeture de la session sur le serveur n’a pas pu être confirmée.|You are signed out on this device. Server-side session closure could not be confirmed.|خرجت من الحساب في التليفون هذا. غلق الجلسة في السيرفر ما نجّمناش نأكّدوه.
    État et équipements : données de démonstration|Condition and equipment: sample data|الحالة والتجهيزات: معطيات مثال
    Charges et documents à vérifier avec un conseiller|Check charges and documents with your adviser|ثبّت المصاريف والوثائق مع المستشار
    Usage et constructibilité à confirmer|Use and planning permission to be confirmed|الاستعمال ورخصة البناء يتأكّدوا بعد
    Jardin privatif|Private garden|جردة خاصة
    Espace extérieur|Outdoor space|فضاء برّا
    Tunisie|Tunisia|تونس
    Tunis|Tunis|تونس
    La Marsa|La Marsa|المرسى
    Gammarth|Gammarth|قمرت
    Hammamet Nord|North Hammamet|الحمامات الشمالية
    Yasmine Hammamet|Yasmine Hammamet|ياسمين الحمامات
    Hammamet|Hammamet|الحمامات
    Sousse|Sousse|سوسة
    Kantaoui|Kantaoui|القنطاوي
    Marsa Plage|Marsa Beach|شاطئ المرسى
    Les Berges du Lac 2|Les Berges du Lac 2|ضفاف البحيرة 2
    budget max.|max. budget|أقصى ميزانية
    Catalogue d’exemple|Sample catalog|عقارات مثال
    compte synchronisé|account synced|الحساب متزامن
    20 caractères minimum|20 characters minimum|20 حرف على الأقل
    Changer de vue|Change view|بدّل العرض
    Actualiser les biens et mon compte|Refresh properties and account|حدّث العقارات والحساب
    Ajouter aux favoris|Add to favorites|زيد للمفضّلين
    Retirer des favoris|Remove from favorites|نحّي من المفضّلين
    En cours…|Loading…|قاعد يحمّل…
    """.trimIndent().lines().forEach { row ->
        if (row.count { it == '|' } == 2) {
            // Because the row was checked to hold two pipes, split yields exactly three parts and
            // indexing parts[0] to parts[2] stays in range. An empty column becomes an empty
            // string.
            val parts = row.split('|')
            // In the raw string, "\n" is the two characters backslash and n. Replacing them with a
            // real newline lets a key such as "Une nouvelle vie\ncommence ici." match a Text call
            // whose string contains an actual line break.
            add(parts[0].replace("\\n", "\n"), parts[1].replace("\\n", "\n"), parts[2].replace("\\n", "\n"))
        }
    }
}

/**
 * The Icon call that TranslatedIconContent holds; changed and defaults are kept
 * with the call's arguments.
 */
@Composable
@JvmName("translatedIconContent")
fun translatedIconContent(icon: ImageVector, text: String?, modifier: Modifier, tint: Color, changed: Int, defaults: Int): Any {
    // The unqualified Icon resolves to this package's translating wrapper, because the Material
    // one is imported only as MaterialIcon. changed and defaults are accepted but not read in this
    // body.
    Icon(icon, text, modifier, tint)
    // The function's declared result is Any, and Unit is returned to satisfy it.
    return Unit
}

/**
 * The Text call that TranslatedTextContent holds.
 */
@Composable
@JvmName("translatedTextContent")
fun translatedTextContent(
    text: String, modifier: Modifier, color: Color, fontSize: TextUnit, fontWeight: FontWeight?,
    letterSpacing: TextUnit, lineHeight: TextUnit, style: TextStyle, changed: Int, defaults: Int,
): Any {
    // Passes the styling arguments in declaration order to this package's Text wrapper, so the
    // text is translated for the current language before Material renders it. changed and defaults
    // are not passed on.
    Text(text, modifier, color, fontSize, fontWeight, letterSpacing, lineHeight, style)
    // Like the icon variant, this returns Unit as the declared Any result.
    return Unit
}
