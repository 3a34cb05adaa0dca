// Number generator shared by the *gen.html pages: picks `count` numbers from `low`..`high`,
// distinct when `distinct` is set, plus an optional special number from 1..`specialHigh`.
function pad(n) { return (n < 10 ? '0' : '') + n; }
function pick(count, low, high, distinct) {
  var picked = [];
  while (picked.length < count) {
    var n = low + Math.floor(Math.random() * (high - low + 1));
    if (!distinct || picked.indexOf(n) < 0) picked.push(n);
  }
  return distinct ? picked.sort(function (a, b) { return a - b; }) : picked;
}
function generate(count, low, high, distinct, specialHigh) {
  var balls = pick(count, low, high, distinct).map(function (n) {
    return '<span class="ball">' + (distinct ? pad(n) : n) + '</span>';
  });
  if (specialHigh) {
    var special = pick(1, 1, specialHigh, true)[0];
    balls.push('<span class="ball special">' + pad(special) + '</span>');
  }
  var list = document.getElementById('result');
  list.innerHTML = '<li>' + balls.join(' ') + '</li>' + list.innerHTML;
}
