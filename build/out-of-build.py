#!/usr/bin/env python3
"""Rewrites out-of-build.txt: the files that stay out by the rules below (older copies, library internals
that nothing in the program calls), then the largest set of the other sources that compiles (compile,
drop the files with errors and every file that uses them, again until `mvn -o compile` passes).
Run from the project root: python3 build/out-of-build.py (logs in target/out-of-build/)."""
import os, re, subprocess, sys, time, collections
ROOT=os.environ.get('ROOT',os.getcwd()); SRC=ROOT+'/src/main/java'; ERR=os.environ.get('ERR',ROOT+'/target/out-of-build')
os.makedirs(ERR, exist_ok=True)
files=[]
for d,_,fs in list(os.walk(SRC))+list(os.walk(ROOT+'/stubs')):
    for f in fs:
        if f.endswith(('.kt','.java')): files.append(os.path.relpath(os.path.join(d,f),ROOT))
files.sort()
text={}; pkg={}; decl={}
ident=re.compile(r'\b[A-Za-z_]\w*\b')
for f in files:
    t=open(os.path.join(ROOT,f),encoding='utf-8',errors='replace').read(); text[f]=t
    m=re.search(r'^\s*package\s+([\w.]+)',t,re.M); pkg[f]=m.group(1) if m else ''
    names=set(re.findall(r'^(?:[ \t]*(?:public|internal|private|abstract|final|open|sealed|data|enum|annotation|inline|value|fun|static|strictfp|@\w+(?:\([^)]*\))?)\s+)*(?:class|interface|object|typealias|@interface|enum)\s+([A-Za-z_]\w*)',t,re.M))
    if f.endswith('.kt'):
        names|=set(re.findall(r'^(?:(?:public|internal|inline|suspend|operator|infix)\s+)*(?:fun|val|var)\s+(?:<[^>]*>\s*)?(?:[\w.<>?, ]+\.)?([A-Za-z_]\w*)',t,re.M))
    names.add(os.path.basename(f).rsplit('.',1)[0])
    decl[f]=names
tokidx=collections.defaultdict(set)
for f in files:
    for tok in set(ident.findall(text[f])): tokidx[tok].add(f)
users=collections.defaultdict(set)   # file -> files that use it
for y in files:
    for n in decl[y]:
        q=(pkg[y]+'.'+n) if pkg[y] else n
        for x in tokidx.get(n,()):
            if x==y: continue
            if pkg[x]==pkg[y] or q in text[x] or re.search(r'^import\s+'+re.escape(pkg[y])+r'\.\*',text[x],re.M):
                users[y].add(x)
def closure(bad):
    out=set(bad); st=list(bad)
    while st:
        y=st.pop()
        for x in users[y]:
            if x not in out: out.add(x); st.append(x)
    return out
J='src/main/java/'
OLDER='older version: the current version holds its counterpart, which is built'
INTERNAL='library internals that nothing in the program calls'
STAY_OUT=[  # (path prefix or regex, reason, files kept in the build)
    (J+'net/daum/android/solmail/', OLDER, [J+'net/daum/android/solmail/'+k for k in (
        'ShareActivity.java', 'TranslateBaseActivity.java', 'widget/FontChangeCrawler.java',
        'appwidget/MailWidgetProvider.java', 'appwidget/MailWidgetProviderOneByOne.java',
        'appwidget/MailWidgetProviderWriteToMe.java', 'appwidget/MailListWidgetProviderBlack.java',
        'appwidget/MailListWidgetProviderWhite.java', 'appwidget/configActivity/MailWriteToMeWidgetConfigActivity.java',
        'appwidget/configActivity/MailWriteToMeWidgetConfigActivity_ViewBinding.java')]),
    (J+'net/daum/mf/login/impl/', OLDER+' (the older sign-in SDK)', []),
    (re.compile(re.escape(J)+r'net/daum/mf/login/(ui|util)/[^/]+\.java$'), OLDER+' (the older sign-in SDK)', []),
    (J+'net/daum/mf/login/common/', OLDER+' (the older sign-in SDK)', []),
    (J+'net/daum/mf/browser/', OLDER+' (the older sign-in SDK)', []),
    (J+'net/daum/mf/common/', OLDER+' (the older sign-in SDK)', []),
    (J+'net/daum/mf/device/', OLDER+' (the older sign-in SDK)', []),
    (J+'net/daum/mf/ex/', OLDER+' (the older sign-in SDK)', []),
    (J+'net/daum/mf/file/', OLDER+' (the older sign-in SDK)', []),
    (J+'net/daum/mf/coord/', OLDER+' (the older sign-in SDK)', []),
    (J+'net/daum/mf/report/', OLDER+' (the older sign-in SDK)', []),
    (J+'net/daum/mf/tiara/', OLDER+' (the older analytics helpers)', [J+'net/daum/mf/tiara/TiaraAppCompatBaseActivity.java']),
    (re.compile(re.escape(J)+r'net/daum/mail/[^/]+\.java$'), OLDER+' (older IMAP/POP3/SMTP clients and renderers)', []),
    (J+'net/daum/android/sticker/', OLDER+' (net.daum.android.mail.sticker)', [J+'net/daum/android/sticker/view/StickerView.java', J+'net/daum/android/sticker/utils/StickerUtils.java']),
    (J+'com/haarman/', OLDER, []),
    (J+'com/google/oauth2/', OLDER+' (XOAUTH2 is done in app/mail/sync5/MailSessionStore)', []),
    (J+'com/kakao/s2/', 'analytics SDK internals that nothing in the program calls', []),
    (J+'com/kakao/adfit/', 'ad SDK internals that nothing in the program calls (its ad view is the stand-in in stubs/)', []),
    (J+'net/garrobex/', 'a copy of OkHttp internals, which is served; nothing in the program calls it', []),
    (J+'net/jalvovia/', 'a copy of OkHttp internals, which is served; nothing in the program calls it', []),
    (J+'de/', INTERNAL+' (kotlinx.coroutines, minified)', []),
    (J+'nn/', INTERNAL+' (okio, minified)', []),
    (J+'u/', INTERNAL+' (protobuf/datastore, minified)', []),
    (J+'o/', INTERNAL+' (androidx.arch.core, minified)', []),
    (re.compile(re.escape(J)+r'androidx/activity/[a-z0-9]+_2\.java$'), INTERNAL+' (androidx.activity, minified)', []),
    (J+'android/support/v4/media/b_2.java', INTERNAL+' (material date picker, minified)', []),
    (J+'com/google/firebase/perf/metrics/e_2.kt', INTERNAL+' (a minified bag of protobuf, DiffUtil, accessibility, '
     'Retrofit and javax.mail internals that small mends cannot make compile; its reminder part is schedule.ReminderManager)', []),
    (re.compile(re.escape(J)+r'app/(collections3/(Reinvoke\w*Args\w*|CompositionLocalHashMap|PersistentMapBuilder)|'
                r'callbacks2/(EdgeEffectOverscroll|PlacementLambda)|layout2/(InnerNodeCoordinator|LayoutNodeState)|'
                r'dispatch2/(DelegatedComposable|SavedStateContent)|ui/compose/ComposableCallLambda|'
                r'sync3/(CompletionLogLambda|ComposableContentLambda|SelectValueSuspendLambda|StateWriteLambda|SemanticsLambda)|'
                r'saver/(CanBeSavedLambda|ListSaver|MapRestorer|MapSaver|RegisterEntryLambda|SavedEntry))\.kt$'),
     INTERNAL+' (Compose runtime/UI, decompiled)', []),
    (J+'androidx/compose/ui/focus/FocusTargetModifierNode.kt', INTERNAL+' (Compose UI focus node, decompiled)', []),
    (re.compile(re.escape(J)+r'app/(text/layout/TextLayoutResult|layout3/SpacingSpec|text/span/(DrawStyleSpan|ShaderBrushSpan)|'
                r'viewinterop/ViewHolderAction|dispatch2/(LazyKeyIndex|ContentTypeReusePolicy)|layout2/ChildListDiff|'
                r'ui/compose/(LayoutMeasurePolicy|EmptyScopeBlock)|collections/(PersistentList|ListWindow))\.kt$'),
     INTERNAL+' (Compose text, layout and lazy-list internals, kotlinx immutable collections; decompiled)', []),
    (J+'app/viewmodel/init/', INTERNAL+' (copies of androidx.lifecycle.viewmodel, which the served library holds)', []),
]
def listed(paths, why):  # whole files named one by one
    return [(J+p, why, []) for p in paths.split()]
STAY_OUT+=listed('app/callbacks2/CallbackLambda2Internals.kt app/dispatch2/DispatchLambdaInternals.kt '
    'app/dispatch/TaskHandlerInternals.kt app/dispatch2/ComposableBlockInternals.kt app/dispatch2/ItemMeasureScope.kt '
    'app/actionbar/DispatchTextWatcherInternals.kt app/dispatch2/CallbackLambdaInternals.kt app/runnable/ActionRunnableInternals.kt '
    'app/listener/CheckedChangeListenerInternals.kt app/ui2/ViewTouchHandlerInternals.kt '
    'app/actionbar/DispatchItemClickListenerInternals.kt app/mail/sync5/MailSessionStoreInternals.kt '
    'app/mail/sync4/MessageDownloadTaskInternals.kt app/mail/task/ParseMessageTaskInternals.kt '
    'app/sticker/StickerManagerInternals.java',
    INTERNAL+' (the kinds of a lambda group that nothing in the program creates and that reach only library internals: '
    'Compose, paging, SQLite, coroutines, datatransport, FCM, Crashlytics, AppCompat/Material views)')
STAY_OUT+=listed('app/actionbar/DispatchRunnable.kt app/compat/CompatWrapper.kt app/choreo/MainHandlerProvider.kt '
    'app/mail/task/SyncSentFolderTask.kt app/mail/sync3/PendingFlushLambda.kt app/mail/util2/CoroutineContextsKt.kt '
    'app/mail/util2/ContextCancelNode.kt app/mail/util2/ElementAsJobFn.kt app/mail/ui2/FromViewContentLambda.kt '
    'app/mail/ui2/ContentLambda.kt app/mail/ui2/MessageListBuilderLambda.kt app/mail/ui2/MessageRowContentLambda.kt '
    'app/mail/ui2/AccountRowContentLambda.kt app/mail/ui2/PlaceLayoutLambda.kt app/mail/ui2/FalseProvider.kt '
    'app/mail/ui2/FalseSupplier.kt app/mail/ui2/FromViewInitializer.kt app/work/WorkSpecUpdater.kt '
    'app/work/OpenHelperFactory.kt app/work/WorkSpecTypeLabel.kt app/solmetor/WorkConstraintsController.kt '
    'app/inject/ExecutorDispatcherFactory.kt app/paging/LoadStateHolder.kt app/paging/PageList.kt '
    'app/paging/CollectSuspendLambda.kt app/paging/CheckAndLaunchCoroutine.kt app/paging/PageLoadLambda.kt '
    'app/geo/GeoUtils.kt window/validation/FailedValidation.kt window/validation/SuccessfulValidation.kt '
    'app/animation2/RefreshAnimationListener.kt analytics2/AnalyticsEventWaiter.kt session/SessionInfo.kt '
    'session/SessionSendLambda.kt flow/InvariantCheck.kt flow/EmitCoroutine.kt api/LoginDataTimer.kt '
    'app/mail/ui2/AnchorLoadMediator.java unnamed/ComposableLambda.kt view/lifecycle/StartStopObserver.kt '
    'paging/layout/ItemActionHandler.kt mail/push/PushTaskHandler.kt push/PushRegisterMapper.kt',
    INTERNAL+' (decompiled Compose, coroutines, WorkManager, paging, datatransport, Firebase and androidx.window internals)')
STAY_OUT+=listed('app/accounts/AbsCommonWorkerContinuation.kt app/accounts/AllSyncAccountContinuation.kt '
    'app/accounts/AllSyncWorkerContinuation.kt app/accounts/SendMailWorkerContinuation2.kt '
    'app/accounts/SyncableWorkerContinuation.kt app/login2/BindingResumeContinuation.kt '
    'app/login2/ReloadResumeContinuation.kt app/login2/ResumeContinuation.kt app/paging/StateContinuation.kt '
    'app/paging/ProxyContinuation.kt api/AccountFetchContinuation.kt',
    'coroutine continuation frames, which the Kotlin compiler makes itself from the suspend functions; nothing calls them')
STAY_OUT+=listed('net/daum/android/mail/read/downloader/DownloadService.kt net/daum/android/mail/write/service/SendMailService.kt',
    'a service that nothing in the program starts (downloads and sending run through DownloadWorker and SendMailWorker); '
    'it rests on a second download/send framework of classes the code lacks')
STAY_OUT+=listed(
    'app/callbacks2/PointerInputNode.java app/callbacks2/GestureDetectorNode.java '
    'app/callbacks2/LayoutState.java app/callbacks2/ShadowDefaults.java app/callbacks2/ModifierDefaults.java '
    'app/callbacks2/SyncSessionNode.java app/callbacks2/ThreadSafeHolder.java app/callbacks2/FrameSource.java '
    'app/callbacks2/TextStyleDefaults.java app/callbacks2/ColorDefaults.java app/callbacks2/DrawCallback.java '
    'app/callbacks2/CompositionFactory.java app/lazylist/ItemLayoutState.java '
    'app/lazylist/ItemKeyComparator.java app/lazylist/ItemIndexComparator.java app/lazylist/ItemFlagPair.java '
    'app/lazylist/ItemHolder.java app/lazylist/EmptyItemSource.java app/lazylist/ItemSource.java '
    'app/choreo/RemoveCallbackDisposable.java app/choreo/SharedDispatcherBase.java '
    'app/actionbar/ContextBarAnimatorListener.java text/charset/PrimaryCharsetProber.java '
    'text/charset/SecondaryCharsetProber.java text/charset/TertiaryCharsetProber.java '
    'text/charset/QuaternaryCharsetProber.java text/charset/SbcsCharsetProber.java '
    'text/charset/GroupCharsetProber.java text/charset2/CharsetProber.java text/charset2/MultiByteProber.java '
    'reactive/SerializedSubscriber.java popup/ActivityChooserPresenter.java popup/MenuPopupHelper.java '
    'popup/MenuPresenter.java timeout/TimeoutSingle.java timeout/TimeoutMainObserver.java '
    'timeout/TimeoutOtherObserver.java timeout/CancellableObserver.java ads/banner/BannerAdCallback.java '
    'ads/view/MediaAdClickListener.java schedule/handler/HandlerScheduler.java '
    'schedule/handler/HandlerWorker.java schedule/handler/MainThreadHolder.java '
    'schedule/handler/SchedulerCallable.java schedule/handler/Schedulers.java ipc/ResultReceiverBinder.java '
    'di/scope/ScopedProvider.java breadcrumbs/BreadcrumbHandler.java breadcrumbs/BreadcrumbRegistrar.java '
    'colorspace/GammaCurve.java android/webkit/alt/CookieManagerEx.java app/arch/ArchTaskExecutor.java '
    'app/arch/DefaultTaskExecutor.java app/arch/ArchThreadFactory.java app/services/TaskQueueHolder.java '
    'app/services/ImageLoaderHolder.java app/services/EventBusHolder.java app/services/ThreadPoolHolder.java '
    'app/coroutine/CoroutineUtils.java app/task/TaskResumer.java app/paging/ResumeContinuation.kt '
    'colorspace/MultiTypeHandlerInternals.java app/callbacks2/CallbackLambda.kt '
    'app/mail/sync3/SortComparatorInternals.kt app/mail/ui2/MessageItemContentLambda.kt '
    'app/media/MailBackgroundWorkInternals.kt app/media/MediaContentHelperInternals.kt '
    'app/media/AppInitializerInternals.kt app/background/BackgroundTaskInternals.kt '
    'app/work/BackgroundTaskInternals.kt app/playback/CompletionDispatcherInternals.java '
    'app/paging/ApiCallLambdaInternals.kt app/paging/DispatchLambda.kt unnamed/CommonUtilsInternals.kt '
    'mail/widget/ChainedListener.java analytics/AnalyticsBridge.java analytics/DefaultProviderHolder.java '
    'mail/search/FlagSearchTerm.java analytics/event/SyncAdapterInternals.java '
    'task/dispatch/DispatchRunnableInternals.kt app/callbacks/CallbackDispatcherInternals.kt '
    'mail/sync4/MailHelperInternals.kt mail/util/MailUtilsInternals.kt '
    'valviza/javax/security/auth/callback/NameCallback.java '
    'valviza/javax/security/auth/callback/PasswordCallback.java '
    'valviza/javax/security/auth/callback/TextInputCallback.java '
    'valviza/javax/security/auth/callback/TextOutputCallback.java',
    INTERNAL+' (decompiled Compose, lazy-list, RxJava/RxAndroid, AppCompat, Material, coroutines, Play services, Firebase, '
    'Crashlytics, ad SDK, charset-detector, JDK and androidx.arch internals, and the kinds of merged classes that nothing '
    'creates, moved whole into a sibling ...Internals class)')
STAY_OUT+=listed(
    'app/settings/ActionSwitchMapping.java app/settings/StyleSwitchMappings.java '
    'app/accounts/ChannelKindMapping.java app/accounts/StatusSwitchMapping.java app/errors/ErrorCodeMapping.java '
    'app/mapping/ModeSwitchMapping.java app/mapping/ModeSwitchMappingSingle.java '
    'app/partner/KakaoPhaseMapping.java app/mail/sync2/EnumMapping.java api/EnumMappings.java '
    'login2/PhaseMapping.java',
    'tables the Kotlin compiler makes for a `when` over an enum; nothing reads them (the compiler makes its own)')
STAY_OUT+=listed(
    'net/daum/mf/login/MobileLoginLibrary.java net/daum/mf/MobileLibrary.java '
    'net/daum/mf/login/LoginAccount.java net/daum/mf/login/LoginListener.java net/daum/mf/login/LoginStatus.java '
    'net/daum/mf/login/LoginKakaoAccountLinkListener.java net/daum/mf/login/LoginKakaoAccountLinkStatus.java '
    'net/daum/mf/login/LoginAccountLinkStatus.java',
    OLDER+' (the older sign-in SDK; the program uses app.login and net.daum.mf.login.ui)')
STAY_OUT+=listed(
    'app/dialog3/FunctionHolder.java app/account/AccountContext.java '
    'net/daum/android/mail/legacy/model/FileAttachConsumer.java '
    'net/daum/android/mail/legacy/model/FileAttachRunnable.java content/ContentItem.java '
    'app/actionbar/AddressIndexScrollListener.kt app/callbacks/KeySelectors.kt app/lifecycle/BindViewAction.kt '
    'app/view/DelayedViewAction.kt app/view/animation/DeferredCall.kt analytics/event/EventHolder.java',
    'nothing in the program names it, it is no screen, command or handler, and it needs classes or members that no file holds')
STAY_OUT+=listed('net/daum/android/mail/legacy/widget/SearchFolderSelectBox.java', OLDER+' (a second copy of net/daum/android/mail/search/view/SearchFolderSelectBox.kt)')
STAY_OUT+=listed('app/folder/MultiCallbackInternals.kt app/saver/DispatchLambdaInternals.kt app/saver/SavedStateInitializer.kt '
    'callbacks/DispatchLambdaInternals.kt app/mail/sync5/ConstraintTrackersInternals.kt app/util2/ViewUtilsInternals.kt '
    'app/suggest/SuggestionFilterInternals.kt app/paging/ActionLambdaInternals.kt mail/widget/DeferredAction.java',
    INTERNAL+' (the kinds or members of merged classes that nothing creates, moved whole into a sibling ...Internals class: '
    'Compose saved state, WorkManager constraint trackers, library callbacks)')
STAY_OUT+=listed('net/daum/android/mail/command/cinnamon/api/CinnamonTestableClient.kt',
    'nothing in the program names it, it is no screen, command or handler, and it needs classes or members that no file holds')
STAY_OUT+=listed('cinnamon/api/StartupStep.kt', 'nothing in the program creates it (the start runs app.misc.StartupStep); '
    'it implements a startup-task interface that no file holds')
STAY_OUT+=listed('mail/widget2/WriteToMeAccountListener.java',
    'nothing in the program creates it; its activity is in no file (the write-to-me widget set-up screen that the '
    'manifest declares is the built older one, with its own account listener)')
STAY_OUT+=listed('api/gson/GsonConverterFactory.java api/gson/GsonRequestBodyConverter.kt',
    INTERNAL+' (a copy of retrofit\'s Gson converter; every caller uses the served retrofit2.converter.gson)')
STAY_OUT+=listed('app/folder/FunctionAdapterInternals.kt app/util/MailUtilsInternals.kt', INTERNAL+' (uncalled members '
    'of merged classes: the ad SDK\'s Volley listener, a shared handler and flow adapter over types no file holds)')
STAY_OUT+=listed('app/actionbar/DispatchItemClickListener.kt app/mail/tasks/DispatchRunnable.kt app/auth3/TokenSaveLambda.kt '
    'app/auth3/TokenResultLambda.kt net/daum/android/mail/background/work/ImapIdleMntrWorker.kt',
    'nothing in the program names, creates or enqueues it, it is no screen, command or handler, and it needs classes no file holds')
STAY_OUT+=listed('app/read/listener/ViewEventHandler.kt app/read/load/WebViewTouchHandler.kt account/FolderSyncInitializer.kt '
    'app/queue/HybridQueue.java app/queue/SyncQueue.java app/queue/Provider.java app/login2/LoginAccountAdapter.kt '
    'app/login2/AuthResultHandler.kt app/login2/LoginFlagCoroutine.kt app/login2/LoginLoadingTask.kt '
    'app/account2/IntegratedAccountChecker.kt app/account2/AccountCountChecker.kt',
    'nothing in the program names or creates it (or only another file of this list does), it is no screen, command or '
    'handler, and it needs classes no file holds')
STAY_OUT+=listed('app/account2/PortalAppStatus.kt', 'only the uncalled LoginLoadingTask reaches it, and it decodes a '
    'value the code keeps hidden through a decoder no file holds (which is not written here)')
STAY_OUT+=listed('app/sync3/ProviderFetchSuspendLambdaInternals.kt app/mail/task/TaskRunnableInternals.kt',
    INTERNAL+' (uncreated modes of merged lambdas: a config-plus-block fetch, the transport library\'s alarm receiver)')
STAY_OUT+=listed('app/list/ViewTypeSwitchMapping.java', 'a table the Kotlin compiler makes for a `when` over an enum; nothing reads it')
STAY_OUT+=listed('app/command/EmptyFolderCallback.kt app/imap2/MessageHeaderFactory.kt app/mail/sync2/PendingCallbackHandler.kt',
    'nothing in the program names it, it is no screen, command or handler, and it needs classes or members that no file holds')
STAY_OUT+=listed('ads/view/TemplateAnimationListener.java', INTERNAL+' (the ad SDK\'s native template animation listener, '
    'over its internal layout)')
STAY_OUT+=listed('app/mail/ui2/ActionRunnableInternals.kt', INTERNAL+' (ActionRunnable\'s uncreated kinds: paging refresh '
    'signal, an Rx completion, a Glide memory trim)')
STAY_OUT+=[(re.compile(re.escape(J)+r'.+Branches\.(kt|java)$'),
    'kinds of a merged dispatcher that nothing in the program creates, moved whole into a sibling ...Branches class: '
    'branches that reach classes no file holds (the program does that work elsewhere now)', [])]
reasons={}
for f in files:
    for rule,why,keep in STAY_OUT:
        hit=rule.search(f) if hasattr(rule,'search') else f.startswith(rule)
        if hit and f not in keep:
            reasons[f]='stays out: '+why; break
fixed=set(reasons)
def write():
    with open(ROOT+'/out-of-build.txt','w') as o:
        for f in sorted(reasons): o.write(f+'\t'+reasons[f]+'\n')
kre=re.compile(r'^\[ERROR\] (?:file://)?(/\S+?\.(?:kt|java))(?::\[|: \(|:)(\d+)[,:] ?(\d+)[\])]? (.*)$')
jre=re.compile(r'^\[ERROR\] (/\S+?\.java):\[(\d+),(\d+)\] (.*)$')
it=0
while True:
    it+=1; write()
    t0=time.time()
    r=subprocess.run(['mvn','-o','-q','-B','compile'],cwd=ROOT,capture_output=True,text=True)
    log=r.stdout+r.stderr
    open(f'{ERR}/iter{it}.log','w').write(log)
    bad={}
    for line in log.splitlines():
        c=re.search(r'While analysing (/\S+?\.kt):(\d+):(\d+): (.*)$',line)
        m=kre.match(line) or jre.match(line) or c
        if m:
            p=m.group(1)
            for pre,rep in ((ROOT+'/target/build-src/main/','src/main/java/'),(ROOT+'/target/build-src/stubs/','stubs/'),(SRC+'/','src/main/java/'),(ROOT+'/stubs/','stubs/')):
                if p.startswith(pre): p=rep+p[len(pre):]
            if p in text: bad.setdefault(p,m.group(4))
    print(f'iter {it}: rc={r.returncode} {len(bad)} files with errors, {time.time()-t0:.0f}s, out={len(reasons)}',flush=True)
    if r.returncode==0: break
    if not bad:
        print(log[-3000:]); sys.exit(1)
    for f in bad: reasons[f]='does not compile yet: '+bad[f][:150].replace('\t',' ')
    for f in closure(bad)-set(bad)-fixed:
        reasons.setdefault(f,'uses files that do not compile yet')
print('in build:',len(files)-len(reasons),'out:',len(reasons))
